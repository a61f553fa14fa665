/*
 * Binds each task to a row: the title and coin reward are formatted into one string, followed by
 * the description and a button label that reads done or go. Tapping a row passes the task's type
 * and the task itself to the listener, but only for tasks that are not finished.
 */
package com.garvevia.tv.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garvevia.tv.R;
import com.garvevia.tv.bean.TaskListBean;

import java.util.List;

/**
 * 任务列表：标题、奖励、说明和按钮；今天已完成的任务不能再点。
 * The tap is set on the item view here (see HomeMovieAdapter).
 */
public class TaskAdapter extends BaseQuickAdapter<TaskListBean, BaseViewHolder> {

    public interface OnMyItemClickListener {
        void onMyItemClick(int itemType, TaskListBean bean);
    }

    private OnMyItemClickListener itemClickListener;

    public TaskAdapter(List<TaskListBean> data) {
        super(R.layout.item_task, data);
    }

    public void setItemClickListener(OnMyItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, final TaskListBean bean) {
        boolean finished = bean.getFinished() == 1;
        // The title and coin fill, in that order, the placeholders of the mission_task_title
        // format resource.
        holder.setText(R.id.tv_task_title, getContext().getString(R.string.mission_task_title, bean.getTitle(), bean.getCoin()))
                .setText(R.id.tv_task_desc, bean.getDesc())
                .setText(R.id.tv_task_btn, finished ? R.string.mission_task_done : R.string.mission_task_go);
        // Rows are recycled, so the listener is set to null for finished tasks or when no listener
        // is registered; otherwise a reused view could keep the previous task's click action.
        holder.itemView.setOnClickListener(finished || itemClickListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onMyItemClick(bean.getType(), bean);
            }
        });
    }
}
