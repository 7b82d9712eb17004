/*
 * Packs file paths, attachment IDs and list-management flags into Intent extras under fixed key
 * names, which a receiving screen must read back with the same keys. List payloads are stored
 * either as one string-list extra named "list", or flattened into a count plus indexed keys such
 * as "path0", "path1" and "id0". For the flattened form, the reader must read the count first to
 * know how many indexed keys exist.
 */
package im.xinda.youdu.ui.utils;

import android.content.Intent;

import im.xinda.youdu.sdk.utils.File;

import java.util.ArrayList;
import java.util.List;

public abstract class IntentFactory {

	// 自定义的List<String>型Intent对象，供简单的文件路径集合传递
	public static Intent buildPathListIntent(List<String> list, boolean isOrig) {
		// A null list gives an Intent with no extras at all, not even "size" or "isOrig", so
		// readers must fall back to their own defaults.
		Intent intent = new Intent();
		if (list != null) {
			intent.putExtra("size", list.size());
			intent.putExtra("isOrig", isOrig);
			for (int i = 0; i < list.size(); i++) {
				intent.putExtra("path" + i, list.get(i));
			}
		}
		
		return intent;
	}
	
	
	/**
	 * Uses the same "list" and "manageType" keys as buildManageIntent, and adds the document
	 * origin under "docOrigin".
	 */
	public static Intent buildManageDocIntent(int manageType, String docOrigin, ArrayList<String> documents) {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("list", documents);
		intent.putExtra("manageType", manageType);
		intent.putExtra("docOrigin", docOrigin);
		return intent;
	}
	
	
	/**
	 * 自定义的ArrayList<String>型Intent对象
	 * @param manageType 自定义附件管理类型
	 * @param list       放入Intent的字符串列表
	 * @return           返回处理后的Intent对象
	 */
	public static Intent buildManageIntent(int manageType, ArrayList<String> list) {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("list", list);
		intent.putExtra("manageType", manageType);
		return intent;
	}
	
	
	/**
	 * 自定义的ArrayList<String>型Intent对象
	 * @param list       放入Intent的字符串列表
	 * @param index      索引
	 * @param send       send标志
	 * @return           返回处理后的Intent对象
	 */
	public static Intent buildSendIntent(ArrayList<String> list, int index, boolean send) {
		Intent intent = new Intent();
		intent.putExtra("send", send);
		intent.putExtra("index", index);
		intent.putStringArrayListExtra("list", list);
		return intent;
	}
	
	
	/**
	 * 放入路径和附件ID的Intent对象
	 * @param paths      路径列表
	 * @param ids        附件列表，取其附件ID
	 * @param sendType   发送方式
	 * @return           返回处理后的Intent对象
	 */
	public static Intent buildSendPathsAndIdsIntent(ArrayList<String> paths, ArrayList<File> ids, int sendType) {
		// Both lists must be non-null because size() is called on each. For example, two paths and
		// one attachment give pathSize 2 with path0 and path1, then idSize 1 with id0 holding that
		// attachment's message attachment ID.
		Intent intent = new Intent();
		// 发送方式
		intent.putExtra("sendType", sendType);
		// 路径数量
		intent.putExtra("pathSize", paths.size());
		for (int i = 0; i < paths.size(); i++) {
			intent.putExtra("path" + i, paths.get(i));
		}
		// 附件ID数量
		intent.putExtra("idSize", ids.size());
		for (int i = 0; i < ids.size(); i++) {
			intent.putExtra("id" + i, ids.get(i).getMessageAttachmentId());
		}
		return intent;
	}
}
