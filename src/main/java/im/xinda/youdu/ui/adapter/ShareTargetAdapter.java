/*
 * Lists share targets, either sessions or org members, built from id strings supplied by whichever
 * setter ran last; showingMembers selects the list for both getCount and getView. Every row uses
 * one layout and looks up its name and avatar live from the SDK models. Sessions are resolved
 * through the session model, and members through the org model as either a user or a department.
 * getItem and getItemId carry no data.
 */
package im.xinda.youdu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xinda.youdu.sdk.datastructure.tables.SessionInfo;
import im.xinda.youdu.sdk.datastructure.tables.UserInfo;
import im.xinda.youdu.sdk.impl.YDApiClient;
import im.xinda.youdu.sdk.item.UIDepartmentInfo;
import im.xinda.youdu.sdk.loader.ImageLoader;
import im.xinda.youdu.sdk.model.UIModel;
import im.xinda.youdu.sdk.utils.ResourceUtils;
import im.xinda.youdu.ui.widget.HeadPortraitView;

import java.util.ArrayList;

import im.xinda.youdu.R;

public class ShareTargetAdapter extends BaseAdapter {
    private Context context;
    /**
     * True after setMemberIds and false after setSessionIds; both lists start null, so a setter
     * must run before the list asks for its count.
     */
    private Boolean showingMembers = false;
    private ArrayList sessionIds;
    private ArrayList memberIds;

    public ShareTargetAdapter(Context context, ArrayList ids) {
        this.context = context;
    }

    public void setSessionIds(ArrayList ids) {
        this.sessionIds = ids;
        showingMembers = false;
    }

    public void setMemberIds(ArrayList ids) {
        this.memberIds = ids;
        showingMembers = true;
    }

    @Override
    public int getCount() {
        if (showingMembers) {
            return memberIds.size();
        } else {
            return sessionIds.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class TargetHolder {
        HeadPortraitView avatar; // 头像
        TextView nameView;
        TextView subtitleView;

        LinearLayout container;
        TextView extraView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        String item = "";
        if (showingMembers) {
            item = (String) memberIds.get(position);
        } else {
            item = (String) sessionIds.get(position);
        }
        TargetHolder holder = null;

        // All rows share one layout, so any recycled view that carries a holder is reused.
        boolean mustCreate = convertView == null;
        if (!mustCreate) {
            holder = (TargetHolder) convertView.getTag();
            mustCreate |= holder == null;
        }

        if (mustCreate) {
            holder = new TargetHolder();
            convertView = View.inflate(context, R.layout.p2, null);
            convertView.setTag(holder);
            holder = (TargetHolder) convertView.getTag();
            holder.container = (LinearLayout) convertView.findViewById(R.id.v8);
            holder.avatar = (HeadPortraitView) convertView.findViewById(R.id.u8);
            holder.nameView = (TextView) convertView.findViewById(R.id.w8);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.J7);
            holder.avatar.setBorderWidth(1);
            holder.extraView = (TextView) convertView.findViewById(R.id.h8);

        }

        // The default avatar and name are set first. A department row never replaces the avatar,
        // so it keeps the default drawable.
        holder.avatar.setImageDrawable(ResourceUtils.getDrawable(R.drawable.r3));
        holder.nameView.setText("文档权限配置名称人员");

        // Member entries are either a user gid or "<type>_<departmentId>"
        if (showingMembers) {
            // An id without an underscore is read as a numeric user gid, and Long.valueOf throws
            // on anything else.
            if (item.indexOf("_") == -1) {
                UserInfo userInfo = YDApiClient.INSTANCE.getModelManager().getOrgModel().findUserInfo(Long.valueOf(item));
                String name = UIModel.getOrgDisplayName(userInfo);
                ImageLoader.getInstance().loadHead(holder.avatar, userInfo.getGid());
                holder.nameView.setText(name);
            } else {
                // Example: "2_1005" splits into type 2 and department id 1005, which are looked up
                // among the org model's in-memory departments.
                String[] strs = item.split("[_]");
                int type = Integer.valueOf(strs[0]);
                UIDepartmentInfo uiDepartmentInfo = YDApiClient.INSTANCE.getModelManager().getOrgModel().getUIDepartmentInfoFromMem(type, Long.valueOf(strs[1]));
                holder.nameView.setText(uiDepartmentInfo.getName());
            }
        } else {
            // The session's avatar and title are both resolved from the session id of the record
            // found here.
            SessionInfo info = YDApiClient.INSTANCE.getModelManager().getSessionModel().findSessionInfo(item);
            ImageLoader.getInstance().loadSessionIcon(holder.avatar, info.getSessionId());
            String title = UIModel.getTitleName(info.getSessionId());
            holder.nameView.setText(title);
        }

        return convertView;
    }
}
