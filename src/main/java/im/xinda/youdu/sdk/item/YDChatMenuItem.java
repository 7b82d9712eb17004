/*
 * Defines the chat message menu actions, each tied to a string resource, and wraps one action as a
 * menu item labelled with that string. The label is read through the shared client's context when
 * the item is built, so that context must exist first. Two switches map the action to icons, one
 * for the main menu and one for the "more" panel, and each falls back to a default drawable.
 */
package im.xinda.youdu.sdk.item;

import im.xinda.youdu.R;

import im.xinda.youdu.sdk.impl.YDApiClient;

public class YDChatMenuItem extends IChatMenuItem {

	public enum YDMenuType {
		OPTION_ADD_STICKER(R.string.addSticker),
		OPTION_CREATE_TASK(R.string.createTask),
		OPTION_COPY(R.string.copy),
		OPTION_COPY_TEXT(R.string.copyText),
		OPTION_RESEND(R.string.resend),
		OPTION_SPEAKER(R.string.speaker),
		OPTION_EAR(R.string.ear),
		OPTION_REPOST(R.string.repost),
		OPTION_COLLECT(R.string.collect),
		OPTION_REVOCATION(R.string.revocation),
		OPTION_REPLY(R.string.reply),
		OPTION_TODO(R.string.todo),
		OPTION_MOVE_TO_SESSION_SPACE(R.string.moveToSessionSpace),
		OPTION_DELETE(R.string.delete),
		OPTION_MORE(R.string.more),
		OPTION_MERGE_REPOST(R.string.mergeRepost),
		OPTION_MERGE_REPOST_BY_ONE(R.string.mergeRepostByOne),
		;

		/**
		 * Android string resource id, turned into text only when getString runs.
		 */
		private int resValue;

		YDMenuType(int resValue) {
			this.resValue = resValue;
		}

		public String getString() {
			return YDApiClient.INSTANCE.getContext().getString(resValue);
		}
	}

	private YDMenuType type;

	public YDChatMenuItem(YDMenuType type) {
		super(type.getString());
		this.type = type;
	}

	/**
	 * Several actions share an icon: OPTION_EAR and OPTION_SPEAKER both give menu_speaker,
	 * OPTION_RESEND gives menu_reply, and the merge-repost types have no case here, so they get
	 * menu_more.
	 */
	public int getLogoRes() {
		switch (type) {
			case OPTION_SPEAKER:
				return R.drawable.menu_speaker;
			case OPTION_EAR:
				return R.drawable.menu_speaker;
			case OPTION_COPY:
				return R.drawable.menu_copy;
			case OPTION_COPY_TEXT:
				return R.drawable.menu_copy;
			case OPTION_MORE:
				return R.drawable.menu_more;
			case OPTION_REPLY:
				return R.drawable.menu_reply;
			case OPTION_TODO:
				return R.drawable.menu_todo;
			case OPTION_DELETE:
				return R.drawable.menu_delete;
			case OPTION_REPOST:
				return R.drawable.menu_repost;
			case OPTION_RESEND:
				return R.drawable.menu_reply;
			case OPTION_COLLECT:
				return R.drawable.menu_collect;
			case OPTION_REVOCATION:
				return R.drawable.menu_revocation;
			case OPTION_ADD_STICKER:
				return R.drawable.menu_add_sticker;
			case OPTION_CREATE_TASK:
				return R.drawable.menu_copy;
			case OPTION_MOVE_TO_SESSION_SPACE:
				return R.drawable.menu_more;
			default:
				return R.drawable.menu_more;
		}
	}

	/**
	 * Only delete and the two merge-repost actions get their own icons here, so OPTION_REPLY, for
	 * example, gets more_default.
	 */
	public int getMoreLogoRes() {
		switch (type) {
			case OPTION_DELETE:
				return R.drawable.more_delete;
			case OPTION_MERGE_REPOST:
				return R.drawable.more_merge_repost;
			case OPTION_MERGE_REPOST_BY_ONE:
				return R.drawable.more_merge_repost_by_one;
			default:
				return R.drawable.more_default;
		}
	}

	public YDMenuType getType() {
		return type;
	}
}
