/*
 * Lists the schedules of one contact, each with a Send or Pending status, and deletes a schedule
 * after a confirmation dialog. Confirming rebuilds the broadcast PendingIntent for AlarmReceiver
 * and cancels it, then deletes the row through the provider's schedule URI. Finally it removes the
 * item from the backing list and rebinds every row. The status comes from the stored timestamp at
 * bind time, so a row changes from Pending to Send only when it is bound again.
 */
package com.garratix.whatsappmessageschedular.adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
import com.garratix.whatsappmessageschedular.R;
import com.garratix.whatsappmessageschedular.ScheduledMessage;

import java.util.List;

public class EditListAdapter extends RecyclerView.Adapter {
    private List<ScheduledMessage> items;
    /**
     * Highest position animated so far; it is not reset when an item is deleted, so the full
     * rebind that follows plays no animation for rows already seen.
     */
    private int lastPosition = -1;
    private Activity activity;

    public EditListAdapter(Activity activity, List<ScheduledMessage> items) {
        this.items = items;
        this.activity = activity;
    }

    private void runEnterAnimation(View view, int position) {
        // With lastPosition 4, position 5 animates and sets it to 5, while position 2 is skipped.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds EditViewHolder rows.
        bindItem((EditViewHolder) holder, position);
    }

    /**
     * The final position is captured by the delete listener and used both as the list index and to
     * fetch the row id, so it must still match the item when the user confirms.
     */
    public void bindItem(EditViewHolder holder, final int position) {
        Log.e("IN LIST", "" + position);
        runEnterAnimation(holder.cardView, position);
        holder.nameView.setText(items.get(position).getName());
        holder.timeView.setVisibility(View.VISIBLE);
        holder.messageView.setVisibility(View.VISIBLE);
        // Repeat "1" marks a repeating schedule; the suffix is appended to the status, for example
        // "Pending - Repeat".
        String repeatSuffix = "";
        // getRepeat must not be null, or equalsIgnoreCase throws while binding; any value other
        // than 1 gives no suffix.
        if (items.get(position).getRepeat().equalsIgnoreCase("1")) {
            repeatSuffix = " - Repeat";
        }
        // With a null timestamp the status is left empty.
        if (items.get(position).getTimestamp() != null) {
            // The timestamp is epoch milliseconds compared with now. For example, 1000 is in the
            // past, so the row shows "Send"; a future time shows "Pending".
            if (Long.parseLong(items.get(position).getTimestamp()) < System.currentTimeMillis()) {
                holder.statusView.setText("Send" + repeatSuffix);
            } else {
                holder.statusView.setText("Pending" + repeatSuffix);
            }
        } else {
            holder.statusView.setText("");
        }
        holder.timeView.setText(items.get(position).getTime());
        holder.messageView.setText(items.get(position).getMessage());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the card only logs; no screen opens from this list.
                Log.e("Data", "Data");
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
                                // Cancel only closes the dialog; no alarm or row is touched.
                                sweetAlertDialog.cancel();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                                // This intent carries no extras, which is enough because
                                // PendingIntent matching ignores extras and compares component,
                                // action, data, type and categories.
                                Intent intent = new Intent(activity, AlarmReceiver.class);
                                // The row id doubles as the alarm's request code, so it must
                                // parse as an int.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, Integer.parseInt(items.get(position).getRowId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                // cancel does nothing if no alarm is set with a matching
                                // PendingIntent.
                                alarmManager.cancel(pendingIntent);
                                // sqlEscapeString quotes the id, for example '5'; SQLite converts
                                // that text to a number against the integer id column, so it still
                                // matches row 5.
                                activity.getContentResolver().delete(Contract.schedularUri, "id = " + DatabaseUtils.sqlEscapeString("" + items.get(position).getRowId()), null);
                                // The item leaves the list whatever count the delete returns.
                                items.remove(position);
                                // A full rebind gives every row's listeners their new index;
                                // notifyItemRemoved alone would leave later rows holding their old
                                // positions.
                                notifyDataSetChanged();
                                sDialog.cancel();
                            }
                        })
                        .show();
            }
        });
    }

    public EditViewHolder createRowHolder(ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.editlist_row, parent, false);
        return new EditViewHolder(v);
    }

    public static class EditViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        public TextView nameView;
        public TextView timeView;
        public TextView messageView;
        ImageView deleteButton;
        public TextView statusView;

        public EditViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            messageView = (TextView) itemView.findViewById(R.id.message);
            cardView = (CardView) itemView.findViewById(R.id.linear);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            statusView = (TextView) itemView.findViewById(R.id.status);
        }
    }
}
