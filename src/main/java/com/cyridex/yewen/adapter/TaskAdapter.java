/*
 * Lists tasks from TaskInfo items, showing each one's title, description, reward, step count with
 * a progress bar, and icon. getView inflates task_list_item for new rows, reuses holders from the
 * tag, then binds the fields; the progress percentage comes from step over total step. Every row's
 * SeekBar shares one listener that undoes user drags, and every icon request shares one
 * DisplayImageOptions built when the adapter is created.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyridex.yewen.R;
import com.cyridex.yewen.model.TaskInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;

import java.util.List;

public class TaskAdapter extends BaseObjectListAdapter{

	public TaskAdapter(Context context, List<TaskInfo> taskInfos) {
		super(context, taskInfos);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskInfo taskInfo = (TaskInfo) getItem(position);
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.task_list_item, null);
			holder.task_image = (ImageView) convertView.findViewById(R.id.task_image);
			holder.task_title = (TextView) convertView.findViewById(R.id.task_title);
			holder.task_des = (TextView) convertView.findViewById(R.id.task_des);
			holder.task_score = (TextView) convertView.findViewById(R.id.task_score);
			holder.task_level = (SeekBar) convertView.findViewById(R.id.task_level);
			holder.bar_text = (TextView) convertView.findViewById(R.id.bar_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Setting the shared listener on every bind is harmless, since it is the same instance
		// each time, and it covers rows that were just inflated.
		holder.task_level.setOnSeekBarChangeListener(seekbarListener);
		
		if(!StringUtils.isEmpty(taskInfo.getTitle()))
			holder.task_title.setText(taskInfo.getTitle().trim());
		
		if(!StringUtils.isEmpty(taskInfo.getDescription()))
			holder.task_des.setText(taskInfo.getDescription().trim());
		
		if(!StringUtils.isEmpty(String.valueOf(taskInfo.getScore())))
			holder.task_score.setText("奖励："+String.valueOf(taskInfo.getScore())+"问豆");
		else {
			holder.task_score.setText("奖励：0问豆");
		}
		
		if(!StringUtils.isEmpty(String.valueOf(taskInfo.getStep()))&&!StringUtils.isEmpty(String.valueOf(taskInfo.getTotalstep())))
			holder.bar_text.setText(String.valueOf(taskInfo.getStep())+"/"+taskInfo.getTotalstep());
		else if(StringUtils.isEmpty(String.valueOf(taskInfo.getStep()))){
			holder.bar_text.setText("0/"+taskInfo.getTotalstep());
		}
		
		// The zero checks keep the division below from dividing by zero; a zero step would give 0
		// anyway.
		if ( taskInfo.getTotalstep() == 0 || taskInfo.getStep() == 0 ) {
			holder.task_level.setProgress(0);
		} else {
			// Multiplying before dividing keeps integer precision: step 3 of total 4 gives 300/4 =
			// 75, whereas 3/4*100 would give 0.
			int pro = (taskInfo.getStep()*100)/(taskInfo.getTotalstep());
			holder.task_level.setProgress(pro);
		}
		
		LogUtils.d(taskInfo.getIconsurl());
		
		if(!StringUtils.isEmpty(taskInfo.getIconsurl())){
			displayimage(holder.task_image, taskInfo.getIconurl(),options);
		}
		else {
			holder.task_image.setImageResource(R.drawable.default_task);
		}
		
		return convertView;
	}
	
	public class ViewHolder {
		ImageView task_image;
		TextView task_title;
		TextView task_des;
		TextView task_score;
		SeekBar task_level;
		TextView bar_text;
	}
	
	// Keeps the progress bar read-only: user drags snap back to the value at touch start
	private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
		// One field serves every row, holding the progress of whichever bar was touched last.
		int currentProgress;
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            currentProgress = seekBar.getProgress();
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            if (fromUser) {
                // Only user changes are reverted, so setProgress from getView, which reports
                // fromUser as false, still moves the bar.
                seekBar.setProgress(currentProgress);
            }
        }
    };
    
    
    /**
     * Built once per adapter at construction and reused for every row's icon. It uses default_task
     * as the loading, empty-URI and failure image, with memory and disk caching and RGB_565
     * decoding.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_task)  // 设置图片在下载期间显示的图片
	.showImageForEmptyUri(R.drawable.default_task)  // 设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.default_task)  // 设置图片加载或解码过程中发生错误显示的图片		
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
}
