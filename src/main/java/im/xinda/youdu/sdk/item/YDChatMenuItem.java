package im.xinda.youdu.sdk.item;

import resources.DrawableIds;
import resources.StringIds;

import im.xinda.youdu.sdk.impl.YDApiClient;

/**
 * Menu entry for a chat message. The label is resolved once, when the item is built, and the icon
 * is chosen from the type.
 */
public class YDChatMenuItem extends IChatMenuItem {

	/**
	 * Each type holds the string resource id of its label. Lookup needs the context held by
	 * YDApiClient.INSTANCE.
	 */
	public enum YDMenuType {
		OPTION_ADD_STICKER(StringIds.addSticker),
		OPTION_CREATE_TASK(StringIds.createTask),
		OPTION_COPY(StringIds.copy),
		OPTION_COPY_TEXT(StringIds.copyText),
		OPTION_RESEND(StringIds.resend),
		OPTION_SPEAKER(StringIds.speaker),
		OPTION_EAR(StringIds.ear),
		OPTION_REPOST(StringIds.repost),
		OPTION_COLLECT(StringIds.collect),
		OPTION_REVOCATION(StringIds.revocation),
		OPTION_REPLY(StringIds.reply),
		OPTION_TODO(StringIds.todo),
		OPTION_MOVE_TO_SESSION_SPACE(StringIds.moveToSessionSpace),
		OPTION_DELETE(StringIds.delete),
		OPTION_MORE(StringIds.more),
		OPTION_MERGE_REPOST(StringIds.mergeRepost),
		OPTION_MERGE_REPOST_BY_ONE(StringIds.mergeRepostByOne),
		;

		private int resValue;

		YDMenuType(int resValue) {
			this.resValue = resValue;
		}

		/**
		 * Resolves the label at call time, so the result follows the context's current language.
		 */
		public String getString() {
			return YDApiClient.INSTANCE.getContext().getString(resValue);
		}
	}

	private YDMenuType type;

	public YDChatMenuItem(YDMenuType type) {
		// The label is fixed at construction. Items built before a language change keep the old
		// text.
		super(type.getString());
		this.type = type;
	}

	/**
	 * Some types share an icon. Types not listed here, including both merge-repost types, fall to
	 * the default icon.
	 */
	public int getLogoRes() {
		switch (type) {
			case OPTION_SPEAKER:
				return DrawableIds.menuSpeaker;
			case OPTION_EAR:
				return DrawableIds.menuSpeaker;
			case OPTION_COPY:
				return DrawableIds.menuCopy;
			case OPTION_COPY_TEXT:
				return DrawableIds.menuCopy;
			case OPTION_MORE:
				return DrawableIds.menuMore;
			case OPTION_REPLY:
				return DrawableIds.menuReply;
			case OPTION_TODO:
				return DrawableIds.menuTodo;
			case OPTION_DELETE:
				return DrawableIds.menuDelete;
			case OPTION_REPOST:
				return DrawableIds.menuRepost;
			case OPTION_RESEND:
				return DrawableIds.menuReply;
			case OPTION_COLLECT:
				return DrawableIds.menuCollect;
			case OPTION_REVOCATION:
				return DrawableIds.menuRevocation;
			case OPTION_ADD_STICKER:
				return DrawableIds.menuAddSticker;
			case OPTION_CREATE_TASK:
				return DrawableIds.menuCopy;
			case OPTION_MOVE_TO_SESSION_SPACE:
				return DrawableIds.menuMore;
			default:
				return DrawableIds.menuMore;
		}
	}

	/**
	 * Icon used in the "more" panel. Only three types have their own icon here; all others get
	 * moreDefault.
	 */
	public int getMoreLogoRes() {
		switch (type) {
			case OPTION_DELETE:
				return DrawableIds.moreDelete;
			case OPTION_MERGE_REPOST:
				return DrawableIds.moreMergeRepost;
			case OPTION_MERGE_REPOST_BY_ONE:
				return DrawableIds.moreMergeRepostByOne;
			default:
				return DrawableIds.moreDefault;
		}
	}

	public YDMenuType getType() {
		return type;
	}
}
