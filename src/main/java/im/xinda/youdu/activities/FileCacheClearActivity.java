package im.xinda.youdu.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.R;
import im.xinda.youdu.lib.file.FileUtils;
import im.xinda.youdu.lib.notification.NotificationCenter;
import im.xinda.youdu.lib.notification.NotificationHandler;
import im.xinda.youdu.model.ModelLocator;
import im.xinda.youdu.navigation.Navigator;
import im.xinda.youdu.utils.AnimationUtils2;
import im.xinda.youdu.utils.BaseActivity;
import im.xinda.youdu.utils.DensityUtils;
import im.xinda.youdu.widget.BarChart;
import im.xinda.youdu.widget.ScanProgressView;
import im.xinda.youdu.widget.SectorChart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Clears temporary files as soon as the screen opens while a spinner runs. It then reports how
 * many files were removed and draws a sector chart of storage split into app data, other used
 * space and free space. It also shows a recommendation, and its button opens a file browser for
 * manual clearing.
 */
public class FileCacheClearActivity extends BaseActivity implements View.OnClickListener {

	private TextView percentText;
	private Button clearButton;
	private ListView listView;

	private ScanProgressView scanProgressView;
	private LinearLayout resultLayout;
	private TextView resultText;
	private FrameLayout barChartLayout;
	private SectorChart sectorChart;
	BarChart barChart;
	private TextView otherSizeText;
	private TextView otherUnitText;
	private TextView leftSizeText;
	private TextView leftUnitText;

	private TextView youduSizeText;

	private TextView youduUnitText;

	private TextView recommendText;
	/**
	 * Bytes still usable on the volume holding FileUtils.ROOT_PATH; added to usedBytes it gives
	 * the volume total that showResult divides by.
	 */
	private long freeBytes;
	/**
	 * Volume total minus usable space, so it includes the app's own files; loadStorageInfo
	 * subtracts youduBytes from it for the middle chart slice.
	 */
	private long usedBytes;
	
	/**
	 * Created on the thread that builds the activity, so runnables posted by scheduleFrameUpdate
	 * run on that thread's looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Keeps the temp-file clear to a single run, because onStart fires again each time the screen
	 * comes back to the foreground, for instance after the file browser closes.
	 */
	private boolean scanStarted;

	@Override
	public String getTag() {
		return "FileCacheClearActivity";
	}

	@Override
	public void setContentView() {
		// Registers the NotificationHandler methods below before the layout is set; they stay
		// registered until onDestroy clears them.
		NotificationCenter.scanHandlers(this);
		setContentView(R.layout.activity_chat_people);
	}

	@Override
	public void setToolbar() {
		setToolbar("清理空间", NavigationIcon.BACK);
	}

	@Override
	public void findViewIds() {
		listView = (ListView) findViewById(R.id.chat_people_listview);
		// The list has no rows of its own; this header carries every chart and text view of the
		// screen.
		LinearLayout headView = (LinearLayout) View.inflate(this, R.layout.file_cache_clear_headview, null);

		sectorChart = (SectorChart) headView.findViewById(R.id.filePercentSectorChart);
		scanProgressView = (ScanProgressView) headView.findViewById(R.id.filePercentPendding);

		clearButton = (Button) headView.findViewById(R.id.file_clear_button);

		barChart = (BarChart) headView.findViewById(R.id.fileClearBarChart);
		percentText=(TextView)headView.findViewById(R.id.fileClearShowPercentTextview);
		barChartLayout = (FrameLayout) headView.findViewById(R.id.clear_bar_chart_fl);
		recommendText = (TextView) headView.findViewById(R.id.file_clear_recommend_textview);

		resultLayout = (LinearLayout) headView.findViewById(R.id.clear_result_ll);

		resultText = (TextView) headView.findViewById(R.id.file_clear_result_textview);

		youduSizeText = (TextView) headView.findViewById(R.id.clear_youdu_textivew);

		youduUnitText = (TextView) headView.findViewById(R.id.clear_youdu_unit_textivew);

		otherSizeText = (TextView) headView.findViewById(R.id.clear_other_textview);

		otherUnitText = (TextView) headView.findViewById(R.id.clear_other_unit_textview);
		leftSizeText = (TextView) headView.findViewById(R.id.clear_left_textview);
		leftUnitText = (TextView) headView.findViewById(R.id.clear_left_unit_textview);
		// 添加头视图
		listView.addHeaderView(headView);
		listView.setAdapter(null);

	}

	@Override
	public void bindDataAndSetListeners() {

		initScanView();
		loadStorageInfo(false);
		List<Pair<Integer, Long>> datas = new ArrayList<Pair<Integer, Long>>();
		int barBg =  Color.rgb(0x51, 0x99, 0xe2);
		datas.add(new Pair<Integer, Long>(barBg, 1L));
		int white = Color.rgb(0xff, 0xff, 0xff);
		datas.add(new Pair<Integer, Long>(white, 0L));
		barChart.setData(datas);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void setPart() {

	}

	/**
	 * Byte count of the app's own data, only read in this class; while it is 0, showSizeTips does
	 * nothing and the first sector slice is empty.
	 */
	long youduBytes;

	public void initScanView() {
		scanProgressView.setPadding(36);
		scanProgressView.setBackgroundColor(Color.WHITE);
		scanProgressView.setBorderColor(getResources().getColor(R.color.white_ee));
		scanProgressView.setBorderWidth(DensityUtils.dip2px(this, 7));
		scanProgressView.setRunAngle(45);
		scanProgressView.setRunColor(getResources().getColor(R.color.white_gray));
		scanProgressView.setText("正在清理临时文件");
		scanProgressView.setTextColor(getResources().getColor(R.color.chat_font));
		scanProgressView.setTextSize(DensityUtils.sp2px(this, 13));
		// The spinner starts turning here and keeps running until showResult stops it.
		scanProgressView.run();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (!scanStarted) {
			scanStarted = true;
			initToolbarViews();
		}
	}

	/**
	 * Resets the progress counters and queues the first frame update. Only then does it start
	 * clearing temporary files, handing the manager a ClearTempFileCallback that holds this
	 * activity.
	 */
	private void initToolbarViews() {
		deletePercent=0;
		scanCount=0;
		scheduleFrameUpdate();
		 ModelLocator.getModelMgr()
	              .getDataManager().getAttachmentSqliteManager().clearTemporaryFile(new ClearTempFileCallback(this));
	}
		

	/**
	 * Lets showSizeTips fill the labels and start the chart animation once per loadStorageInfo
	 * call, which resets it.
	 */
	private boolean sizesShown;

	/**
	 * Each size tip is split on its first space into number and unit for the paired views, so
	 * getSizeTip's text must contain a space. The other-usage label shows usedBytes as a whole,
	 * not usedBytes minus youduBytes.
	 */
	final void showSizeTips(){
		if (!sizesShown && youduBytes != 0) {
			String youduStr=DensityUtils.getSizeTip(youduBytes);
			String youduSize=youduStr.split(" ")[0];
			String youduUnit=youduStr.split(" ")[1];

			youduSizeText.setText(youduSize);

			youduUnitText.setText(youduUnit);

			String otherStr=DensityUtils.getSizeTip(usedBytes);
			String otherSize=otherStr.split(" ")[0];
			String otherUnit=otherStr.split(" ")[1];

			otherSizeText.setText(otherSize);

			otherUnitText.setText(otherUnit);
			
			String leftStr=DensityUtils.getSizeTip(freeBytes);
			String leftSize=leftStr.split(" ")[0];
			String leftUnit=leftStr.split(" ")[1];

			leftSizeText.setText(leftSize);
			leftUnitText.setText(leftUnit);

			sectorChart.startAnimation();
			sizesShown = true;
		}
	}

	

	/**
	 * 加载当前存储空间等信息
	 */
	private void loadStorageInfo(boolean startAnimation) {
		// Resets sizesShown and asks the attachment model to count the app's usage through
		// CountUsableCallback. Meanwhile it builds the chart from the current youduBytes. Example:
		// a 64 GB volume with 20 GB usable and youduBytes of 4 GB gives slices of 4, 40 and 20 GB.
		sizesShown=false;
		List<Pair<Integer, Long>> datas = new ArrayList<Pair<Integer, Long>>();
		File youdu = new File(FileUtils.ROOT_PATH);
		
		ModelLocator.getModelMgr().getAttachmentModel().countYouduUsable(new CountUsableCallback(this, startAnimation));
		// 占用的空间
		usedBytes = youdu.getTotalSpace() - youdu.getUsableSpace();
		// 剩余的空间
		freeBytes = youdu.getUsableSpace();
		datas.add(new Pair<Integer, Long>(getResources().getColor(R.color.clear_green),youduBytes));
		datas.add(new Pair<Integer, Long>(Color.rgb(0x89, 0xc5, 0xe1), usedBytes-youduBytes));
		datas.add(new Pair<Integer, Long>(Color.rgb(0xdb, 0xe9, 0xf7), freeBytes));
		sectorChart.setData(datas);
		sectorChart.setMainColor(getResources().getColor(R.color.clear_green));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_clear_button:

			Navigator.gotoFileBrowser(this, "", -1, true, 1, 3, 5);

			break;
		}
	}
	
	/**
	 * Registered for this notification but ignores the total it receives.
	 */
	@NotificationHandler(name = "NOTIFICATION_TOTAL_FILE_LENGTH_OF_ONE_MONTH_EARLIEAR")
	private void onOneMonthTotal(long totalLength){
		
	}
	
	int deletePercent;

	int scanCount;

	@NotificationHandler(name = "NOTIFICATION_DELETE_FILE__OF_ONE_MONTH_EARLIEAR_PROGRESS")
	private void onOneMonthPercent(int persent){
		// Only stores the percentage; nothing is drawn here.
		deletePercent=persent;
	}

	int deletedFileCount;  
	long freedBytes;  
	boolean finished;
	@NotificationHandler(name = "NOTIFICATION_ONE_MONTH_EARLIEAR_FILE_DELETE_FINISHED")
	private void onOneMonthFinished(long freed,int filecount){
		// Records the end of deletion with the freed bytes and file count that showResult puts
		// into its message.
		finished=true;
		this.deletedFileCount = filecount;
		this.freedBytes = freed;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5:
			if (resultCode == RESULT_OK) {
				// A successful result for request code 5 reloads the storage figures with
				// animation, so space freed there shows in the chart.
				loadStorageInfo(true);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	final void scheduleFrameUpdate() {
		// Queues a single ScanFrameRunnable 17 ms ahead; each further frame needs another call to
		// this method.
		handler.postDelayed(new ScanFrameRunnable(this), 17);
	}

	final void showResult() {
		// 展示结果界面
		resultLayout.setVisibility(View.VISIBLE);
		barChartLayout.setVisibility(View.GONE);
		percentText.setVisibility(View.GONE);
		clearButton.setVisibility(View.VISIBLE);
		// With no files deleted, the freed size is forced to 0 so the message never reports space
		// without files.
		if (deletedFileCount == 0) {
			freedBytes = 0;
		}
		resultText.setText("一共删除了" + deletedFileCount + "个文件，" + "释放了"
				+ DensityUtils.getSizeTip(freedBytes).replace(" ", "") + "空间");
		scanProgressView.stop();
		// 加载存储信息
		loadStorageInfo(true);
		// 展示推荐
		int usedPercent = ((int) Math.ceil(youduBytes * 100d / (usedBytes+freeBytes)));
		if (usedPercent <= 10) {
			recommendText.setText("当前有度占据不到" + usedPercent + "%存储空间，可用空间充裕，可不清理。");
		} else {
			recommendText.setText("当前有度占用" + usedPercent + "%的存储空间，建议清理");
		}
		// 结果界面动画
		AnimationUtils2.setAlphaIn(resultLayout, 250);
		AnimationUtils2.setAlphaIn(clearButton, 250);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the handlers registered in setContentView, so no notification reaches a
		// destroyed activity.
		NotificationCenter.clearHandlers(this);
	}

}
