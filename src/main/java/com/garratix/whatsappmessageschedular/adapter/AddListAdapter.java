/*
 * Lists contacts to pick from when starting a new schedule. Each row shows the item's name and
 * time, and its number in the message view. Tapping a card opens the edit screen with type first,
 * messagetype normal and empty time and message. It then finishes the host activity, so back does
 * not return to the list. Rows play an enter animation only when their position is higher than any
 * shown before.
 */
package com.garratix.whatsappmessageschedular.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.garratix.whatsappmessageschedular.EditActivity;
import com.garratix.whatsappmessageschedular.R;
import com.garratix.whatsappmessageschedular.ScheduledMessage;

import java.util.List;

public class AddListAdapter extends RecyclerView.Adapter {
    private List<ScheduledMessage> items;
    /**
     * Highest position animated so far; -1 lets position 0 animate on first bind.
     */
    private int lastPosition = -1;
    private Activity activity;

    public AddListAdapter(Activity activity, List<ScheduledMessage> items) {
        this.items = items;
        this.activity=activity;
    }

    private void runEnterAnimation(View view, int position) {
        // After positions 0 to 5 have shown, lastPosition is 5, so rebinding position 3 while
        // scrolling back up plays nothing and position 6 animates.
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
        // The cast holds because onCreateViewHolder only builds AddViewHolder rows.
        bindItem((AddViewHolder) holder, position);
    }

    /**
     * The final position is captured by the click listener, so a tap reads the item at the index
     * it was bound with.
     */
    public void bindItem(AddViewHolder holder, final int position) {
        Log.e("IN LIST",""+position);
        runEnterAnimation(holder.cardView,position);
        holder.nameView.setText(items.get(position).getName());
        holder.timeView.setVisibility(View.VISIBLE);
        holder.messageView.setVisibility(View.VISIBLE);
        holder.timeView.setText(items.get(position).getTime());
        holder.messageView.setText(items.get(position).getNumber());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity,EditActivity.class);
                i.putExtra("type","first");
                // The id extra carries the contact id; time and message are sent empty for a new
                // schedule.
                i.putExtra("id",""+items.get(position).getContactId());
                i.putExtra("name",""+items.get(position).getName());
                i.putExtra("time","");
                i.putExtra("message","");
                i.putExtra("messagetype","normal");
                activity.startActivity(i);
                activity.finish();
            }
        });
    }

    public AddViewHolder createRowHolder(ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies
        // layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.addlist_row, parent, false);
        return new AddViewHolder(v);
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        public TextView nameView;
        public TextView timeView;
        public TextView messageView;

        public AddViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            messageView = (TextView) itemView.findViewById(R.id.message);
            // The card, found under id linear, carries both the enter animation and the tap
            // listener.
            cardView = (CardView) itemView.findViewById(R.id.linear);
        }
    }
}
