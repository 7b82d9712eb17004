/*
 * Drives a RecyclerView of mixed search results: section headers, "more" footers, a no-index
 * placeholder and result rows for contacts, sessions, apps, departments, messages, collected
 * messages and per-user message hits. getItemViewType maps each item's runtime class to an int,
 * and onCreateViewHolder builds dedicated holders only for headers, footers and the no-index row,
 * so every result kind shares one SearchItemViewHolder that onBindViewHolder must fully reset on
 * each bind. Binding stores the item (or the footer's type) in the row's tag and registers the
 * adapter as click listener, and onClick reads that tag back. In select mode a click toggles
 * membership through SelectHelper; otherwise it navigates or posts NotificationCenter events,
 * steered by keyword, isRepost and isReportFlow.
 */
package im.xinda.youdu.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import im.xinda.youdu.sdk.datastructure.searchresult.SearchAppItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchCollectionMsgItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchContactItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchDeptItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchFooterItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchHeaderItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchMessageItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchNoIndex
import im.xinda.youdu.sdk.datastructure.searchresult.SearchSessionItem
import im.xinda.youdu.sdk.datastructure.searchresult.SearchUserMessageItem
import im.xinda.youdu.sdk.datastructure.tables.MessageIndexInfo
import im.xinda.youdu.sdk.datastructure.tables.UserInfo
import im.xinda.youdu.sdk.impl.YDApiClient
import im.xinda.youdu.sdk.item.MatchResultInfo
import im.xinda.youdu.sdk.lib.notification.NotificationCenter
import im.xinda.youdu.sdk.lib.utils.StringUtils
import im.xinda.youdu.sdk.loader.ImageLoader
import im.xinda.youdu.sdk.model.UIModel
import im.xinda.youdu.sdk.utils.ResourceUtils
import im.xinda.youdu.sdk.utils.DateUtils
import im.xinda.youdu.sdk.utils.DisplayUtils
import im.xinda.youdu.ui.adapter.viewholders.SearchFooterViewHolder
import im.xinda.youdu.ui.adapter.viewholders.SearchHeaderViewHolder
import im.xinda.youdu.ui.adapter.viewholders.SearchItemViewHolder
import im.xinda.youdu.ui.adapter.viewholders.SearchNoIndexViewHolder
import im.xinda.youdu.ui.helper.SelectHelper
import im.xinda.youdu.ui.widget.SearchFooterView
import im.xinda.youdu.R
import app.chat.view.AppNavigator

class SearchAdapter(
    private val mContext: Context,
    var items: List<SearchItem>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {


    /**
     * Query text passed on when a footer opens a fuller search and when a multi-message
     * SearchMessageItem opens the session message search.
     */
    var searchText = ""
    /**
     * When null or empty, a contact click goes down the repost or single-session path; otherwise
     * it opens that user's messages filtered by this keyword, read with !!.
     */
    var keyword: String? = null
    /**
     * Only when false does a contact row show its action layout; when true, contact and session
     * clicks post repost notifications instead of navigating.
     */
    var isRepost: Boolean = false
    /**
     * In repost mode, picks "kRepostMessageClickTwo" over "kRepostMessageClick" and skips the
     * extra notification posted before a conversation is created.
     */
    var isReportFlow: Boolean = false


    /**
     * Shows the selection icon on result rows and makes onClick toggle selection instead of
     * navigating.
     */
    private var canSelected: Boolean = false
    /**
     * Stays null until setSelectMode runs; while null, icons keep their last image and selection
     * clicks end without effect.
     */
    private var selectHelper: SelectHelper<SearchItem>? = null

    /**
     * Any type other than Selected or Fix, such as No, falls back to the unselected drawable.
     */
    private fun getSelectIcon(type: SelectHelper.Type): Int {
        return when (type) {
            SelectHelper.Type.Selected -> R.drawable.selected_icon
            SelectHelper.Type.Fix -> R.drawable.fixed_icon
            else -> R.drawable.unselected_icon
        }
    }

    /**
     * Builds "<label>: <content>", e.g. a Mobile match on content "1234" gives the mobile label
     * string, then ": 1234"; contact rows highlight this as their subtitle.
     */
    private fun getMatchLabel(matchResultInfo: MatchResultInfo) =
        when (matchResultInfo.matchType) {
            MatchResultInfo.Type.Account -> ResourceUtils.getFormattedString(R.string.accountLabel)
            MatchResultInfo.Type.Mobile -> ResourceUtils.getFormattedString(R.string.mobileLabel)
            MatchResultInfo.Type.Phone -> ResourceUtils.getFormattedString(R.string.phoneLabel)
            else -> ResourceUtils.getFormattedString(R.string.defaultMatchLabel)
        } + ": " + matchResultInfo.content

    /**
     * Must run after the subtitle text is set: empty text hides the subtitle and gives the tag
     * layout goneTop, otherwise it is shown with top; the values go straight into
     * LayoutParams.topMargin, so they are pixels.
     */
    private fun updateTopMargin(holder: SearchItemViewHolder, top: Int, goneTop: Int) {
        val params = holder.tagLayout.layoutParams as LinearLayout.LayoutParams
        if (TextUtils.isEmpty(holder.subtitleView.text)) {
            holder.subtitleView.visibility = View.GONE
            params.topMargin = goneTop
        } else {
            holder.subtitleView.visibility = View.VISIBLE
            params.topMargin = top
        }
    }

    /**
     * When isInter, shows the status view and caps the name at screen width minus dpToPx(120);
     * e.g. on a 1080-pixel-wide screen where that conversion gives 360, the cap is 720. Otherwise
     * the cap is the full screen width.
     */
    private fun updateInterIndicator(holder: SearchItemViewHolder, isInter: Boolean) {
        holder.statusView.visibility = if (isInter) View.VISIBLE else View.GONE
        holder.nameView.maxWidth = DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dpToPx(
            mContext, if (isInter) 120F else 0F
        )
    }

    /**
     * Same width rule as updateInterIndicator but driven by the leave flag and timeView; both
     * write nameView.maxWidth, so whichever runs last on a row decides the cap.
     */
    private fun updateLeaveIndicator(holder: SearchItemViewHolder, isLeave: Boolean) {
        holder.timeView.visibility = if (isLeave) View.VISIBLE else View.GONE
        holder.nameView.maxWidth = DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dpToPx(
            mContext, if (isLeave) 120F else 0F
        )
    }


    /**
     * A null list counts as empty, so RecyclerView asks for no positions and the items!! reads
     * below are not reached.
     */
    override fun getItemCount() = items?.size ?: 0

    /**
     * Classes not listed fall back to headerViewType, which makes onCreateViewHolder build a
     * header holder for them.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items!![position]
        return when (item) {
            is SearchHeaderItem -> headerViewType
            is SearchFooterItem -> footerViewType
            is SearchContactItem -> contactViewType
            is SearchSessionItem -> sessionViewType
            is SearchAppItem -> appViewType
            is SearchDeptItem -> deptViewType
            is SearchMessageItem -> messageViewType
            is SearchCollectionMsgItem -> collectionViewType
            is SearchNoIndex -> noIndexViewType
            is SearchUserMessageItem -> userMessageViewType
            else -> headerViewType
        }
    }


    fun getContext() = mContext


    /**
     * Only stores the mode and helper; it triggers no refresh, so rows already on screen keep
     * their icons until rebound.
     */
    fun setSelectMode(canSelected: Boolean, selectFileHelper: SelectHelper<SearchItem>) {
        this.canSelected = canSelected
        this.selectHelper = selectFileHelper
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items!![position]
        if (item is SearchHeaderItem) {
            val headerViewHolder = holder as SearchHeaderViewHolder
            headerViewHolder.headerView.setTitle(item.title)
            // The first header gets no extra top margin
            if (item == items!!.first()) {
                headerViewHolder.headerView.setTopMargin(headerViewType)
            } else {
                headerViewHolder.headerView.setTopMargin(headerTopMargin)
            }
            headerViewHolder.headerView.setIcon(
                ResourceUtils.getDrawable(item.drawableId)
            )
        } else if (item is SearchFooterItem) {
            val footerViewHolder = holder as SearchFooterViewHolder
            // onClick takes its footer path only when the clicked view is a SearchFooterView, and
            // then reads this tag back as a String.
            footerViewHolder.rootView.setTag(item.type)
            footerViewHolder.rootView.setOnClickListener(this)
        } else if (item is SearchNoIndex) {
        } else {
            val itemViewHolder = holder as SearchItemViewHolder
            // Holders are shared by every result kind and recycled, so each visual property is
            // reset here before the per-kind branch sets it again.
            itemViewHolder.iconView.visibility = if (canSelected) View.VISIBLE else View.GONE
            if (selectHelper != null) {
                itemViewHolder.iconView.setImageResource(
                    getSelectIcon(
                        selectHelper!!.contain(
                            item
                        )
                    )
                )
            }
            // A recycled holder may still show a status view from updateInterIndicator;
            // non-session rows hide it, and message and collection rows may show it again below.
            val showStatus = item is SearchSessionItem
            if (!showStatus) {
                itemViewHolder.statusView.visibility = View.GONE
            }
            // Starts hidden; updateTopMargin shows it again when text was set, while app and
            // department rows never call it and so keep no subtitle.
            itemViewHolder.subtitleView.visibility = View.GONE

            itemViewHolder.rootView.setOnClickListener(this)
            // onClick casts this tag back to SearchItem, so it must be the bound item itself.
            itemViewHolder.rootView.tag = item

            when (item) {
                is SearchContactItem -> {
                    ImageLoader.getInstance()
                        .loadHead(itemViewHolder.avatarView, item.userInfo.gid)
                    updateLeaveIndicator(itemViewHolder, item.userInfo.isLeave)
                    // A title match highlights the name and shows the position below; otherwise
                    // the plain name is shown and the subtitle carries the highlighted "label:
                    // content" from getMatchLabel.
                    if (item.matchResultInfo.isMatchInTitle) {
                        itemViewHolder.nameView.text = UIModel.highLightUserNameIfNeed(
                            item.name, item.matchOffset, item.matchResultInfo
                        )
                        itemViewHolder.subtitleView.text = item.userInfo.displayPosition
                        updateTopMargin(itemViewHolder, titleTopMargin, goneTopMargin)
                    } else {
                        itemViewHolder.nameView.text = item.name
                        val label = getMatchLabel(item.matchResultInfo)
                        itemViewHolder.subtitleView.text = UIModel.highLightUserNameIfNeed(
                            label, item.matchOffset, item.matchResultInfo
                        )
                        updateTopMargin(itemViewHolder, titleTopMargin, goneTopMargin)
                    }
                    // actionLayout clicks open the contact directly, separately from the row click
                    // that onClick handles.
                    if (!isRepost) {
                        itemViewHolder.actionLayout.visibility = View.VISIBLE
                        itemViewHolder.actionLayout.setOnClickListener {
                            openContactChat(item, it)
                        }
                    }
                }
                is SearchSessionItem -> {
                    ImageLoader.getInstance()
                        .loadSessionIcon(itemViewHolder.avatarView, item.sessionInfo.sessionId)
                    // A member match keeps the session title and puts the matched member in the
                    // subtitle, with a zero margin when it is empty; other matches highlight the
                    // key within the content as the title and leave the subtitle hidden.
                    if (item.matchResultInfo.matchType == MatchResultInfo.Type.Member) {
                        itemViewHolder.nameView.text = UIModel.getTitleName(item.sessionInfo)
                        itemViewHolder.subtitleView.text = UIModel.highLightUserNameIfNeed(
                            ResourceUtils.getFormattedString(
                                R.string.containsMemberFormat, item.containUserName
                            ),
                            item.matchOffset,
                            item.matchResultInfo
                        )
                        updateTopMargin(itemViewHolder, titleTopMargin, 0)
                    } else {
                        itemViewHolder.nameView.text = UIModel.highLightKeyWord(
                            mContext, item.matchResultInfo.getKey(), item.matchResultInfo.content
                        )
                    }
                    updateInterIndicator(itemViewHolder, item.sessionInfo.isInter)
                }
                is SearchAppItem -> {
                    itemViewHolder.nameView.text = UIModel.highLightKeyWord(
                        mContext, item.matchResultInfo.getKey(), item.matchResultInfo.content
                    )
                    ImageLoader.getInstance()
                        .loadAppSessionIcon(itemViewHolder.avatarView, item.appInfo.appId)
                }
                is SearchDeptItem -> {
                    itemViewHolder.avatarView.setImageDrawable(
                        ResourceUtils.getDrawable(R.drawable.dept_icon)
                    )
                    itemViewHolder.nameView.text = UIModel.highLightKeyWord(
                        mContext, item.matchResultInfo.getKey(), item.matchResultInfo.content
                    )
                }
                is SearchMessageItem -> {
                    itemViewHolder.subtitleView.text = item.messageTip
                    itemViewHolder.nameView.text = UIModel.getTitleName(item.sessionId)
                    ImageLoader.getInstance()
                        .loadSessionIcon(itemViewHolder.avatarView, item.sessionId)
                    // The inter flag is looked up through the session model by sessionId, since
                    // the item only holds the id.
                    updateInterIndicator(
                        itemViewHolder,
                        YDApiClient.getModelManager().sessionModel
                            .findSessionInfo(item.sessionId).isInter
                    )
                    updateTopMargin(itemViewHolder, titleTopMargin, goneTopMargin)
                }
                is SearchCollectionMsgItem -> {
                    val messageIndexInfo = item.messageIndexInfo
                    ImageLoader.getInstance()
                        .loadHead(itemViewHolder.avatarView, messageIndexInfo.sender)
                    // Here the inter indicator follows whether the sender belongs to another
                    // enterprise, not a session flag.
                    updateInterIndicator(itemViewHolder, UserInfo.isOtherEnt(messageIndexInfo.sender))
                    // Forced visible, but updateTopMargin at the end hides it again if the chosen
                    // text turns out empty.
                    itemViewHolder.subtitleView.visibility = View.VISIBLE
                    if (item.matchResultInfo.isMatchInTitle) {
                        itemViewHolder.nameView.text = UIModel.highLightUserNameIfNeed(
                            item.containUserName, item.matchOffset, item.matchResultInfo
                        )
                        itemViewHolder.subtitleView.text = item.messageIndexInfo.key
                    } else {
                        val sender = YDApiClient.getModelManager().orgModel
                            .findUserInfo(messageIndexInfo.sender)
                        itemViewHolder.nameView.text = UIModel.getOrgDisplayName(sender)
                        itemViewHolder.subtitleView.text = UIModel.highLightKeyWord(
                            mContext, item.matchResultInfo.getKey(), item.matchResultInfo.content
                        )
                    }
                    updateTopMargin(itemViewHolder, titleTopMargin, goneTopMargin)
                }
                is SearchUserMessageItem -> {

                    ImageLoader.getInstance()
                        .loadHead(itemViewHolder.avatarView, item.userInfo.gid)
                    itemViewHolder.nameView.text = UIModel.getOrgDisplayName(item.userInfo)
                    itemViewHolder.subtitleView.text = item.messageTip
                    // The badge shows the formatted time of the user's first matching message.
                    itemViewHolder.badgeView.text =
                        DateUtils.formatDateTime(item.firstTime)
                    updateTopMargin(itemViewHolder, titleTopMargin, goneTopMargin)
                }
            }
        }
    }


    /**
     * Narrows the generic item to a contact and opens that user's page by gid.
     */
    private fun openContactChat(item: SearchItem, view: View) {
        val contactItem = item as SearchContactItem
        AppNavigator.openUser(mContext, contactItem.userGid, 3, 0L)
    }

    override fun onClick(v: View) {
        if (v is SearchFooterView) {
            // Set in onBindViewHolder from SearchFooterItem.type.
            val type = v.tag as String
            NotificationCenter.post(
                "kRepostMessageClick",
                arrayOf("isSeachMoreTrue", "isReport")
            )
            AppNavigator.openSearchWith(mContext, type, searchText, keyword, isRepost, true)
            return
        }



        // For every non-footer view the tag is the SearchItem stored during binding.
        val item = v.tag as SearchItem
        // Selected items are removed, No items are added and the list is refreshed only when the
        // helper returns true; any other state, such as Fix, changes nothing, and the click never
        // falls through to navigation.
        if (canSelected) {
            val type = selectHelper?.contain(item)
            if (type == SelectHelper.Type.Selected) {
                // With no helper the whole click is ignored.
                val ret = selectHelper?.onRemove(item) ?: return
                if (ret) {
                    notifyDataSetChanged()
                }
            } else if (type == SelectHelper.Type.No) {
                val ret = selectHelper?.onSelect(item) ?: return
                if (ret) {
                    notifyDataSetChanged()
                }
            }
            return
        }
        if (item is SearchContactItem) {

            // With no keyword, repost mode forwards to the contact or reports why it cannot;
            // outside repost mode it asks listeners of "kSearchUserscreateSingleSession" to open a
            // session with the gid.
            if (StringUtils.isEmptyOrNull(keyword)) {
                if (isRepost) {
                    val userInfo = YDApiClient.getModelManager().orgModel.findUserInfo(item.userGid)
                    // Departed or deleted users get no conversation; listeners receive "isLeave"
                    // and the display name instead.
                    if (userInfo.isLeave || userInfo.isDeleted) {
                        if (isReportFlow) {
                            NotificationCenter.post(
                                "kRepostMessageClickTwo",
                                arrayOf("isLeave", UIModel.getOrgDisplayName(userInfo))
                            )
                        } else {
                            NotificationCenter.post(
                                "kRepostMessageClick",
                                arrayOf("isLeave", UIModel.getOrgDisplayName(userInfo))
                            )
                        }
                    } else {
                        val userGidArray = arrayOf(item.userGid)
                        if (!isReportFlow) {
                            NotificationCenter.post(
                                "kRepostMessageClick",
                                arrayOf("isSeachMore", "isReport")
                            )
                        }
                        // Creates a conversation whose member list is just this one gid.
                        YDApiClient.getModelManager().sessionModel.createConversation(userGidArray.toList())
                    }
                } else
                    NotificationCenter.post(
                        "kSearchUserscreateSingleSession",
                        item.userGid
                    )

            } else
                AppNavigator.openUserMessage(mContext, keyword!!, item.userGid)


        } else if (item is SearchSessionItem) {
            // The session is looked up again by id so the title posted with the repost
            // notification comes from the model's copy.
            if (isRepost) {
                val sessionInfo =
                    YDApiClient.getModelManager().sessionModel.findSessionInfo(item.sessionInfo.sessionId)
                val sessionTitle = UIModel.getTitleName(sessionInfo)
                if (isReportFlow) {
                    NotificationCenter.post(
                        "kRepostMessageClickTwo",
                        arrayOf(item.sessionInfo.sessionId, sessionTitle)
                    )
                } else {
                    NotificationCenter.post(
                        "kRepostMessageClick",
                        arrayOf(item.sessionInfo.sessionId, sessionTitle)
                    )
                }
            } else {
                AppNavigator.gotoSession(mContext, item.sessionInfo.sessionId)
            }

        } else if (item is SearchAppItem) {
            AppNavigator.openApp(mContext, item.appInfo, null)
        } else if (item is SearchDeptItem) {
            AppNavigator.openDept(mContext, 0, item.orgDeptInfo.deptId)
        } else if (item is SearchMessageItem) {
            // A single hit opens the chat at that message, using the first index entry; several
            // hits open the session's message search with searchText.
            if (item.isSingleMessage) {
                val messageIndexInfo = item.messageIndexInfo[0] as MessageIndexInfo
                AppNavigator.openChatMessage(
                    mContext, messageIndexInfo.sessionId, messageIndexInfo.msgId
                )
            } else {
                AppNavigator.openSessionMessage(mContext, searchText, item.sessionId)
            }
        } else if (item is SearchCollectionMsgItem) {
            val messageIndexInfo = item.messageIndexInfo
            // If the message is not in the local model, the click does nothing.
            val messageInfo = YDApiClient.getModelManager().msgModel
                .findMessageInfo(messageIndexInfo.sessionId, messageIndexInfo.msgId) ?: return
            // Rebuilds a chat message from the stored one, marked as not mine and stamped with the
            // collection time, before opening the collection detail.
            val chatMsgInfo = UIModel.toChatMsgInfo(messageInfo)
            chatMsgInfo.setIsMine(false)
            chatMsgInfo.collecTime = messageIndexInfo.collectTime
            AppNavigator.openCollectDetail(mContext, chatMsgInfo, 1)

        } else if (item is SearchUserMessageItem) {
            AppNavigator.openChatMessage(
                mContext,
                item.messageIndexInfo.sessionId,
                item.messageIndexInfo.msgId
            )

        }
    }

    /**
     * Any view type other than header, footer and no-index gets the shared SearchItemViewHolder,
     * which is why binding must reset its views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        headerViewType -> SearchHeaderViewHolder.newInstance(mContext, parent)
        footerViewType -> SearchFooterViewHolder.newInstance(mContext, parent)
        noIndexViewType -> SearchNoIndexViewHolder.newInstance(mContext, parent)
        else -> SearchItemViewHolder.newInstance(mContext, parent)
    }

    /**
     * View types 0 to 9 match getItemViewType; titleTopMargin and goneTopMargin are pixel values
     * for the tag layout, and the negative one pulls it up slightly when no subtitle is shown.
     */
    companion object {
        private const val headerViewType = 0
        private const val footerViewType = 1
        private const val contactViewType = 2
        private const val sessionViewType = 3
        private const val appViewType = 4
        private const val deptViewType = 5
        private const val messageViewType = 6
        private const val collectionViewType = 7
        private const val noIndexViewType = 8
        private const val userMessageViewType = 9
        private const val titleTopMargin = 30
        private const val headerTopMargin = 35
        private const val goneTopMargin = -2
    }

}
