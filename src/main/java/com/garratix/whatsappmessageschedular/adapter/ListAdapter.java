/*
 * Lists one row per contact or group with its schedule count, opens the edit screen on tap, and
 * deletes on confirmation. Delete chooses its rows by message type, so one delete of a contact
 * item can remove several schedules. The matching rows are queried first so each id can rebuild
 * and cancel its alarm's PendingIntent. The rows are then deleted through the provider, the item
 * leaves the backing list and every row is rebound.
 */
package com.garratix.whatsappmessageschedular.adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.garratix.whatsappmessageschedular.AlarmReceiver;
import com.garratix.whatsappmessageschedular.Common.Contract;
import com.garratix.whatsappmessageschedular.EditActivity;
import com.garratix.whatsappmessageschedular.R;
import com.garratix.whatsappmessageschedular.ScheduledMessage;

import java.util.List;

public class ListAdapter extends RecyclerView.Adapter {
    private List<ScheduledMessage> items;
    /**
     * Highest position animated so far; -1 lets position 0 animate, and rows at or below it bind
     * without animation.
     */
    private int lastPosition = -1;
    private Activity activity;

    public ListAdapter(Activity activity, List<ScheduledMessage> items) {
        this.items = items;
        this.activity=activity;
    }

    private void runEnterAnimation(View view, int position) {
        // After positions 0 to 3 have shown, scrolling back to 1 plays nothing, while position 4
        // animates and moves lastPosition to 4.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds ListViewHolder rows.
        bindItem((ListViewHolder) holder, position);
    }

    /**
     * The final position is captured by the tap and delete listeners, so each reads the item at
     * its bind-time index.
     */
    public void bindItem(ListViewHolder holder, final int position) {
        Log.e("IN LIST",""+position);
        runEnterAnimation(holder.cardView,position);
        // The row title is the name with the number of its schedules in parentheses, for example
        // "Name (2)".
        holder.nameView.setText(items.get(position).getName()+" ("+items.get(position).getScheduleCount()+")");
        holder.timeView.setVisibility(View.VISIBLE);
        holder.messageView.setVisibility(View.VISIBLE);
        holder.timeView.setText(items.get(position).getTime());
        holder.messageView.setText(items.get(position).getMessage());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity,EditActivity.class);
                // Unlike the contact picker, no time or message extras are sent, and this activity
                // stays open under the edit screen.
                i.putExtra("type","edit");
                // String concatenation turns a null value into the text null, so these extras are
                // never null.
                i.putExtra("id",""+items.get(position).getContactId());
                i.putExtra("name",""+items.get(position).getName());
                i.putExtra("messagetype",""+items.get(position).getMessageType());
                activity.startActivity(i);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Delete")
                        .setConfirmText("Ok")
                        .setContentText("Are you sure want to delete?")
                        .showCancelButton(true)
                        .setCancelText("Cancel")
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Group schedules are matched by row id, the others by contact id
                                if(items.get(position).getMessageType().equalsIgnoreCase("group")){
                                    // A group item stands for its one row. sqlEscapeString quotes
                                    // the row id, so it is compared as a string literal.
                                    Cursor cursor = activity.getContentResolver().query(Contract.schedularUri,null,"id ="+DatabaseUtils.sqlEscapeString(""+items.get(position).getRowId()),null,null);
                                    Log.e("CUSDDD",""+cursor.getCount());
                                    // With no matching row, no alarm is cancelled, nothing is
                                    // deleted and the item stays listed, though the dialog still
                                    // closes below.
                                    if(cursor.getCount()>0){
                                        // A fresh cursor sits before the first row, so moveToNext
                                        // visits each match once.
                                        while (cursor.moveToNext()){
                                            Log.e("IN cursor",""+cursor.getString(cursor.getColumnIndex("name")));
                                            AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
                                            Intent intent = new Intent(activity, AlarmReceiver.class);
                                            // getString returns the integer id as text, so 12
                                            // becomes "12", which parses back to request code 12;
                                            // the alarm is cancelled only if one was set with that
                                            // code and an equal intent.
                                            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                            alarmManager.cancel(pendingIntent);
                                        }
                                        // Rows are deleted only after the loop, since their ids
                                        // are needed to cancel the alarms.
                                        activity.getContentResolver().delete(Contract.schedularUri,"id = "+DatabaseUtils.sqlEscapeString(""+items.get(position).getRowId()),null);
                                        items.remove(position);
                                        // A full rebind gives every row's listeners their new
                                        // index; notifyItemRemoved alone would leave later rows
                                        // with stale positions.
                                        notifyDataSetChanged();
                                    }
                                    // Closed whether or not rows matched.
                                    cursor.close();
                                }else{
                                    // Every schedule for the contact matches here; a contact with
                                    // three rows yields three alarm cancels and one delete of all
                                    // three rows.
                                    Cursor cursor = activity.getContentResolver().query(Contract.schedularUri,null,"contactid ="+DatabaseUtils.sqlEscapeString(""+items.get(position).getContactId()),null,null);
                                    Log.e("CUSDDD",""+cursor.getCount());
                                    if(cursor.getCount()>0){
                                        while (cursor.moveToNext()){
                                            Log.e("IN cursor",""+cursor.getString(cursor.getColumnIndex("name")));
                                            AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
                                            Intent intent = new Intent(activity, AlarmReceiver.class);
                                            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                            alarmManager.cancel(pendingIntent);
                                        }
                                        // The same contact id filter removes every row the cursor
                                        // just visited.
                                        activity.getContentResolver().delete(Contract.schedularUri,"contactid = "+DatabaseUtils.sqlEscapeString(""+items.get(position).getContactId()),null);
                                        items.remove(position);
                                        notifyDataSetChanged();
                                    }
                                    cursor.close();
                                }

                                // The dialog closes on every confirm, whether or not anything was
                                // deleted.
                                sDialog.cancel();
                            }
                        })
                        .show();
            }
        });
    }

    public ListViewHolder createRowHolder(ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new ListViewHolder(v);
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        public TextView nameView;
        public TextView timeView;
        public TextView messageView;
        ImageView deleteButton;

        public ListViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            messageView = (TextView) itemView.findViewById(R.id.message);
            cardView = (CardView) itemView.findViewById(R.id.linear);
            // The card under id linear carries the enter animation and the tap listener; the image
            // under delete opens the dialog.
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
        }
    }
}
