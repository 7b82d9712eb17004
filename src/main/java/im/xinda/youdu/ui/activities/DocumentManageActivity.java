/*
 * Lets the user choose edit or view-only permission for a shared document and returns that choice,
 * with the member or session ids, as the activity result. The intent supplies member ids, session
 * ids, a source type and a document name, and a non-empty member id list always takes precedence
 * over the session ids. Tapping the permission text toggles an overlay menu whose options set the
 * permission and hide the menu. Send, or any returning activity result, maps the permission (0
 * becomes 2, 1 becomes 1) into a result intent and finishes.
 */
package im.xinda.youdu.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.xinda.youdu.sdk.utils.File;
import im.xinda.youdu.ui.adapter.ShareTargetAdapter;
import im.xinda.youdu.ui.utils.IntentFactory;
import im.xinda.youdu.ui.widget.ColorGradButton;

import java.util.ArrayList;

import im.xinda.youdu.R;

public class DocumentManageActivity extends BaseActivity
  implements android.view.View.OnClickListener {

  public static final int YOUDU_AT = 1;
  public static final int SD_CARD_AT = 2;
  /**
   * Static, so these lists are shared by every instance of the activity.
   */
  public static ArrayList<String> selectedPath = new ArrayList<String>();
  public static ArrayList<File> selectedFile = new ArrayList<File>();
  private ListView fileList;
  private TextView permissionText;
  private ListView selectedList;
  private ColorGradButton sendButton;
  private LinearLayout footerLayout;
  private TextView hintText;
  private ImageView sdCardIcon;
  private LinearLayout menuLayout;
  private TextView titleText;
  private LinearLayout editOption;
  private ImageView editCheck;
  private LinearLayout viewOption;
  private ImageView viewCheck;
  private LinearLayout cancelOption;
  private Button confirmButton;
  private Context context = this;
  /**
   * 0 means the edit option is chosen and 1 means view-only. It starts at 0.
   */
  private int permission;
  /**
   * True means the menu is hidden and the next tap on the permission text will show it.
   */
  private boolean menuVisible;
  private ArrayList selectedIds;
  private ArrayList sessionIds;
  /**
   * Value 1 hides the hint text and icon and sends origin-other. Any other value is sent as
   * origin-mine.
   */
  private int sourceType;
  private String docName;

  @Override public int getContentViewId() {
    return R.layout.activity_document_manage;
  }

  @Override public void findViewsId() {
    fileList = (ListView) findViewById(R.id.share_target_list);
    permissionText = (TextView) findViewById(R.id.permission_text);
    selectedList = (ListView) findViewById(R.id.selected_list);
    sendButton = (ColorGradButton) findViewById(R.id.send_button);
    footerLayout = (LinearLayout) findViewById(R.id.footer_layout);
    hintText = (TextView) findViewById(R.id.permission_text);
    sdCardIcon = (ImageView) findViewById(R.id.edit_check_image);
    menuLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.document_permission_menu, null);
    addContentView(menuLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
      ViewGroup.LayoutParams.FILL_PARENT));
    titleText = (TextView) menuLayout.findViewById(R.id.doc_title_text);
    editOption = (LinearLayout) menuLayout.findViewById(R.id.edit_option_layout);
    editCheck = (ImageView) menuLayout.findViewById(R.id.edit_check_image);
    viewOption = (LinearLayout) menuLayout.findViewById(R.id.view_option_layout);
    viewCheck = (ImageView) menuLayout.findViewById(R.id.view_check_image);
    cancelOption = (LinearLayout) menuLayout.findViewById(R.id.cancel_option_layout);
    confirmButton = (Button) menuLayout.findViewById(R.id.confirm_button);
    // 8 is View.GONE, so the menu starts hidden, which matches menuVisible being true.
    menuLayout.setVisibility(8);
    menuVisible = true;
    hintText.setVisibility(sourceType == 1 ? View.GONE : View.VISIBLE);
    sdCardIcon.setVisibility(
      sourceType == 1 ? View.GONE : View.VISIBLE);
  }

  @Override public boolean handleIntent(Intent intent) {
    // Both lists are used later without null checks, and the size of selectedIds decides which one
    // is used.
    selectedIds = (ArrayList) intent.getSerializableExtra("selectedEndIDAndDeptIds");
    sessionIds = (ArrayList) intent.getSerializableExtra("sessionIds");
    sourceType = intent.getIntExtra("type", 0);
    docName = intent.getStringExtra("docName");
    return false;
  }

  @Override public void initSetting(ToolbarConfig tb) {
    tb.title = "编辑权限";
    tb.navigationIcon = NavigationIcon.CLOSE;
  }

  @Override public void loadDataAndBindListeners() {
    ShareTargetAdapter fileListAdapter =
      new ShareTargetAdapter(this, new ArrayList());
    // The adapter shows members when any were passed in, otherwise it shows sessions.
    if (selectedIds.size() > 0) {
      fileListAdapter.setMemberIds(selectedIds);
    } else {
      fileListAdapter.setSessionIds(sessionIds);
    }
    fileList.setAdapter(fileListAdapter);
    permissionText.setOnClickListener(this);
    sendButton.setEnabled(true);
    sendButton.setOnClickListener((v) -> onSendClicked(v));
    editOption.setOnClickListener((v) -> onEditOptionClicked(v));
    viewOption.setOnClickListener((v) -> onViewOptionClicked(v));
    cancelOption.setOnClickListener((v) -> onCancelOptionClicked(v));
    confirmButton.setOnClickListener((v) -> onConfirmOptionClicked(v));
    titleText.setText(docName == null ? "在线文档" : docName);
  }

  private void onSendClicked(View v) {
    send();
  }

  private void onEditOptionClicked(View v) {
    editCheck.setVisibility(View.VISIBLE);
    viewCheck.setVisibility(View.GONE);
    // Choosing an option records the permission, hides the menu, resets the toggle and updates the
    // label.
    permission = 0;
    menuVisible = true;
    menuLayout.setVisibility(View.GONE);
    permissionText.setText("可编辑");
  }

  private void onViewOptionClicked(View v) {
    editCheck.setVisibility(View.GONE);
    viewCheck.setVisibility(View.VISIBLE);
    permission = 1;
    menuVisible = true;
    menuLayout.setVisibility(View.GONE);
    permissionText.setText("仅浏览");
  }

  private void onCancelOptionClicked(View v) {
    menuVisible = true;
    menuLayout.setVisibility(View.GONE);
  }

  /**
   * Confirm and cancel only hide the menu, because the permission already follows the last option
   * tapped.
   */
  private void onConfirmOptionClicked(View v) {
    menuVisible = true;
    menuLayout.setVisibility(View.GONE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any returning activity ends this screen with the current choice, whatever its request or
    // result code. For example, permission 1 gives mode 1 with the member ids if there are any,
    // otherwise the session ids.
    setResult(RESULT_OK,
      IntentFactory.buildManageIntent(
        permission == 0 ? 2 : 1,
        selectedIds.size() > 0 ? selectedIds : sessionIds));
    finish();
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void initSecondaryIfOvermuch() {}

  @Override public void onClick(View v) {
    // Shows the menu when menuVisible is true and then flips the flag, so taps alternate between
    // showing and hiding. The check marks are refreshed from the permission on every tap.
    menuLayout.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    menuVisible = !menuVisible;
    editCheck.setVisibility(permission == 0 ? View.VISIBLE : View.GONE);
    viewCheck.setVisibility(permission == 1 ? View.VISIBLE : View.GONE);
  }

  public void send() {
    // With member ids, the result carries only the mode and the ids. Otherwise it also carries an
    // origin tag taken from sourceType. For example, sourceType 1 and permission 0 give mode 2,
    // origin-other and the session ids.
    if (selectedIds.size() > 0) {
      setResult(RESULT_OK, IntentFactory.buildManageIntent(
        permission == 0 ? 2 : 1, selectedIds));
    } else {
      setResult(RESULT_OK, IntentFactory.buildManageDocIntent(
        permission == 0 ? 2 : 1,
        sourceType == 1 ? "origin-other"
          : "origin-mine", sessionIds));
    }
    finish();
  }
}
