/*
 * Drives a two-level expandable list: each group is an OnlineUtils unit and its children are that
 * unit's course MusicBean entries. Group rows collapse when the unit id is "-1" or its unit_name
 * is one of two fixed names. Child rows collapse when the title contains ".xls". Otherwise a child
 * row shows lrc, mp3 and question icons chosen by SentenceDataHelperUtil.getQuestionType, and the
 * child whose id matches mId is highlighted. One child at a time can have its action panel open:
 * initOpenData toggles that position and stores a menu type that sets the button labels. Each
 * button tap forwards the type, an action code and the child's group and child positions to the
 * OnExpandListTypeListener. initData and initChildData replace the data or the highlighted id and
 * redraw.
 */
package com.jalriren.cet6.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalriren.cet6.R;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.utils.InterfaceUtil;
import com.jalriren.cet6.utils.OnlineUtils;
import com.jalriren.cet6.utils.SentenceDataHelperUtil;

import java.util.List;

public class NewClassExpandListAdapter extends BaseExpandableListAdapter {
    private List<OnlineUtils> onlineUtils;
    private Context context;
    /**
     * Stored from the constructor; none of the adapter's methods read it.
     */
    private String pId;
    /**
     * Optional; button taps do nothing while it is null.
     */
    private InterfaceUtil.OnExpandListTypeListener onTypeClickListener;
    /**
     * Together with openChildPosition this identifies the one child whose panel is open; -1 in
     * both means no panel is open.
     */
    private int openParentPosition = -1;
    private int openChildPosition = -1;
    /**
     * Each flag is checked together with the open position: recommendOpen shows the study panel
     * and freeOpen shows the free panel.
     */
    private boolean freeOpen,recommendOpen;
    /**
     * Menu variant for the open panel, set by initOpenData and reset to -1 on close; it picks the
     * button labels and is passed back with every tap.
     */
    private int type;

    /**
     * Id of the highlighted child, compared with MusicBean ids ignoring case.
     */
    private String mId;

    public NewClassExpandListAdapter(List<OnlineUtils> onlineUtils, Context context, String pId, String mId) {
        this.onlineUtils = onlineUtils;
        this.context = context;
        this.pId = pId;
        this.mId = mId;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the framework never asks for group views in that
        // case.
        return null == onlineUtils ? 0 : onlineUtils.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list, or a group with a null course list, yields zero children, which is why
        // getChildView can read course without a check.
        return null == onlineUtils || null == onlineUtils.get(groupPosition).course ? 0 : onlineUtils.get(groupPosition).course.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null == onlineUtils ? null : onlineUtils.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null == onlineUtils || null == onlineUtils.get(groupPosition).course ? null : onlineUtils.get(groupPosition).course.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is consistent with hasStableIds returning false, since
        // positions shift when initData swaps the list.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ParentHolderView parentHolderView;
        if (convertView == null) {
            parentHolderView = new ParentHolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_class_expand_list_parent, parent, false);
            parentHolderView.titleTv = (TextView) convertView.findViewById(R.id.new_class_expand_list_title);
            parentHolderView.typeIv = (ImageView) convertView.findViewById(R.id.new_class_expand_list_type);
            parentHolderView.bg = (RelativeLayout) convertView.findViewById(R.id.new_class_expand_list_bg);
            convertView.setTag(parentHolderView);
        } else {
            parentHolderView = (ParentHolderView) convertView.getTag();
        }

        // Units with id "-1", or with either of the two listed unit names, keep their group
        // position but collapse the row background.
        if (onlineUtils.get(groupPosition).id.equals("-1") || onlineUtils.get(groupPosition).unit_name.equals("填空题") || onlineUtils.get(groupPosition).unit_name.equals("选择题")){
            parentHolderView.bg.setVisibility(View.GONE);
        }else {
            parentHolderView.bg.setVisibility(View.VISIBLE);
        }
        parentHolderView.titleTv.setText(onlineUtils.get(groupPosition).unit_name);
        // The expanded state swaps both the title color and the arrow drawable, and both branches
        // set them because group views are recycled.
        if (isExpanded){
            parentHolderView.titleTv.setTextColor(ContextCompat.getColor(context,R.color.list_item_text_color_2));
            parentHolderView.typeIv.setBackground(ContextCompat.getDrawable(context,R.drawable.listzhankai));
        }else {
            parentHolderView.titleTv.setTextColor(ContextCompat.getColor(context,R.color.title_bar_bg_color));
            parentHolderView.typeIv.setBackground(ContextCompat.getDrawable(context,R.drawable.listshouqi));
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            // Children use the same row layout as the flat list adapter, with extra panels and
            // buttons looked up for the action menus.
            convertView = LayoutInflater.from(context).inflate(R.layout.new_class_adapter, parent, false);
            holder.titleTv = (TextView) convertView.findViewById(R.id.new_class_list_title);
            holder.classNameTv = (TextView) convertView.findViewById(R.id.new_class_list_class_name);
            holder.mp3 = (ImageView) convertView.findViewById(R.id.new_class_list_mp3);
            holder.lrc = (ImageView) convertView.findViewById(R.id.new_class_list_lrc);
            holder.question = (ImageView) convertView.findViewById(R.id.new_class_list_question);
            holder.commend = (Button) convertView.findViewById(R.id.new_class_list_recommend);
            holder.free = (Button) convertView.findViewById(R.id.new_class_list_free);
            holder.study4 = (Button) convertView.findViewById(R.id.new_class_list_4);
            holder.play5 = (Button) convertView.findViewById(R.id.new_class_list_5);
            holder.bg = (RelativeLayout) convertView.findViewById(R.id.new_class_list_bg);
            holder.isDown = (ImageView) convertView.findViewById(R.id.new_class_list_is_down);

            holder.commendBg = (LinearLayout) convertView.findViewById(R.id.new_class_list_recommend_bg);
            holder.commend1 = (TextView) convertView.findViewById(R.id.new_class_list_recommend1);
            holder.commend2 = (TextView) convertView.findViewById(R.id.new_class_list_recommend2);
            holder.commend3 = (TextView) convertView.findViewById(R.id.new_class_list_recommend3);

            holder.freeBg = (LinearLayout) convertView.findViewById(R.id.new_class_list_free_bg);
            holder.free1 = (Button) convertView.findViewById(R.id.new_class_list_free_1);
            holder.free2 = (Button) convertView.findViewById(R.id.new_class_list_free_2);
            holder.free3 = (Button) convertView.findViewById(R.id.new_class_list_free_3);
            holder.free4 = (Button) convertView.findViewById(R.id.new_class_list_free_4);
            holder.free5 = (Button) convertView.findViewById(R.id.new_class_list_free_5);
            holder.free6 = (Button) convertView.findViewById(R.id.new_class_list_free_6);
            holder.play = (Button) convertView.findViewById(R.id.new_class_list_play);
            holder.studyBg = (LinearLayout) convertView.findViewById(R.id.new_class_list_study_bg);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        OnlineUtils utils = onlineUtils.get(groupPosition);
        // course is non-null here because getChildrenCount returns 0 for a null course, so no
        // child of such a group is requested.
        MusicBean bean = utils.course.get(childPosition);
        if (bean.getTitle().contains(".xls")){
            holder.bg.setVisibility(View.GONE);
        }else {
            holder.bg.setVisibility(View.VISIBLE);
            holder.titleTv.setText(bean.getTitle());
            // The second line shows a fixed prefix followed by the bean id.
            holder.classNameTv.setText(String.valueOf("编号:" + bean.getId()));
            // The highlighted child gets both a different title color and a different row
            // background; both are reset in the else branch because rows are recycled.
            if (bean.getId().equalsIgnoreCase(mId)) {
                holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.list_item_text_color_2));
                holder.bg.setBackground(ContextCompat.getDrawable(context, R.color.F4F4F4));
            } else {
                holder.titleTv.setTextColor(ContextCompat.getColor(context, R.color.A2));
                holder.bg.setBackground(ContextCompat.getDrawable(context, R.color.background));
            }

            // The question type picks which icons show: 0 shows all three; 1 shows lrc and mp3 and
            // sets the study panel visible; 2 shows lrc and question; 3 shows question only; 4
            // shows mp3 and question; 5 shows mp3 only; 6 shows lrc only; any other value shows
            // all three.
            if (SentenceDataHelperUtil.getQuestionType(bean) == 0) {
                holder.lrc.setVisibility(View.VISIBLE);
                holder.mp3.setVisibility(View.VISIBLE);
                holder.question.setVisibility(View.VISIBLE);
                holder.studyBg.setVisibility(View.GONE);
            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 1) {
                holder.lrc.setVisibility(View.VISIBLE);
                holder.mp3.setVisibility(View.VISIBLE);
                holder.question.setVisibility(View.GONE);
                holder.studyBg.setVisibility(View.VISIBLE);
            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 2) {
                holder.lrc.setVisibility(View.VISIBLE);
                holder.mp3.setVisibility(View.GONE);
                holder.question.setVisibility(View.VISIBLE);
                holder.studyBg.setVisibility(View.GONE);
            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 3) {
                holder.lrc.setVisibility(View.GONE);
                holder.mp3.setVisibility(View.GONE);
                holder.question.setVisibility(View.VISIBLE);
                holder.studyBg.setVisibility(View.GONE);
            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 4) {
                holder.lrc.setVisibility(View.GONE);
                holder.mp3.setVisibility(View.VISIBLE);
                holder.question.setVisibility(View.VISIBLE);
                holder.studyBg.setVisibility(View.GONE);
            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 5) {
                holder.lrc.setVisibility(View.GONE);
                holder.mp3.setVisibility(View.VISIBLE);
                holder.question.setVisibility(View.GONE);
                holder.studyBg.setVisibility(View.GONE);
            } else if (SentenceDataHelperUtil.getQuestionType(bean) == 6) {
                holder.lrc.setVisibility(View.VISIBLE);
                holder.mp3.setVisibility(View.GONE);
                holder.question.setVisibility(View.GONE);
                holder.studyBg.setVisibility(View.GONE);
            } else {
                holder.lrc.setVisibility(View.VISIBLE);
                holder.mp3.setVisibility(View.VISIBLE);
                holder.question.setVisibility(View.VISIBLE);
                holder.studyBg.setVisibility(View.GONE);
            }
            // A non-null downloadEntity shows the downloaded marker.
            if (bean.downloadEntity == null) {
                holder.isDown.setVisibility(View.GONE);
            } else {
                holder.isDown.setVisibility(View.VISIBLE);
            }
            // Action codes sent with each tap: commend sends 2, free sends 3, commend1 sends 0,
            // play sends 1, study4 sends 4 and play5 sends 5. The current type goes with each of
            // them, and the group and child positions are captured per bind so that recycled rows
            // report fresh positions.
            holder.commend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onTypeClickListener) {
                        onTypeClickListener.onExpandListTypeListener(type,2, groupPosition, childPosition);
                    }
                }
            });
            holder.free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onTypeClickListener) {
                        onTypeClickListener.onExpandListTypeListener(type,3, groupPosition, childPosition);
                    }
                }
            });
            holder.commend1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onTypeClickListener) {
                        onTypeClickListener.onExpandListTypeListener(type,0, groupPosition, childPosition);
                    }
                }
            });
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onTypeClickListener) {
                        onTypeClickListener.onExpandListTypeListener(type,1, groupPosition, childPosition);
                    }
                }
            });
            holder.study4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onTypeClickListener) {
                        onTypeClickListener.onExpandListTypeListener(type,4, groupPosition, childPosition);
                    }
                }
            });
            holder.play5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onTypeClickListener) {
                        onTypeClickListener.onExpandListTypeListener(type,5, groupPosition, childPosition);
                    }
                }
            });

            // The study panel shows only for the single open child, and type decides its buttons.
            // Type 0 shows commend, free and play5 with two practice labels. Type 1 shows all five
            // with four study labels. Type 4 shows commend and play5. Type 5 shows commend alone
            // with a play label. Any other type hides all five. Example: after initOpenData(1, 2,
            // 3), only the child at group 2, child 3 shows five buttons, and every other child
            // collapses its panel.
            if (recommendOpen && openChildPosition == childPosition && openParentPosition == groupPosition) {
                holder.studyBg.setVisibility(View.VISIBLE);
                if (type == 0) {
                    holder.commend.setText("答题练习");
                    holder.free.setText("词句练习");
                    holder.play.setVisibility(View.GONE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.VISIBLE);
                    holder.free.setVisibility(View.VISIBLE);
                    holder.play5.setVisibility(View.VISIBLE);
                } else if (type == 1) {
                    holder.commend.setText("预习");
                    holder.free.setText("学习");
                    holder.play.setText("复习");
                    holder.study4.setText("语法");
                    holder.play.setVisibility(View.VISIBLE);
                    holder.study4.setVisibility(View.VISIBLE);
                    holder.commend.setVisibility(View.VISIBLE);
                    holder.free.setVisibility(View.VISIBLE);
                    holder.play5.setVisibility(View.VISIBLE);
                } else if (type == 4) {
                    holder.commend.setText("答题练习");
                    holder.play.setVisibility(View.GONE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.VISIBLE);
                    holder.free.setVisibility(View.GONE);
                    holder.play5.setVisibility(View.VISIBLE);
                } else if (type == 5) {
                    holder.commend.setText("播放");
                    holder.play.setVisibility(View.GONE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.VISIBLE);
                    holder.free.setVisibility(View.GONE);
                    holder.play5.setVisibility(View.GONE);
                } else {
                    holder.play.setVisibility(View.GONE);
                    holder.study4.setVisibility(View.GONE);
                    holder.commend.setVisibility(View.GONE);
                    holder.free.setVisibility(View.GONE);
                    holder.play5.setVisibility(View.GONE);
                }
            } else {
                holder.studyBg.setVisibility(View.GONE);
            }

            // The free panel follows the same single-open-position rule, gated by freeOpen instead
            // of recommendOpen.
            if (freeOpen && openChildPosition == childPosition && openParentPosition == groupPosition) {
                holder.freeBg.setVisibility(View.VISIBLE);
            } else {
                holder.freeBg.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so the list's child-click callbacks fire in addition to the
        // button listeners.
        return true;
    }


    public void setOnTypeClickListener(InterfaceUtil.OnExpandListTypeListener onTypeClickListener) {
        this.onTypeClickListener = onTypeClickListener;
    }

    /**
     * The mId argument must be non-null because equals is called on it. The list is redrawn only
     * when the id actually changes, which avoids needless rebinds when the same child is
     * re-selected.
     */
    public void initChildData(String mId) {
        if (!mId.equals(this.mId)){
            this.mId = mId;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the group list wholesale; passing null is handled by the count methods, which then
     * report zero groups.
     */
    public void initData(List<OnlineUtils> onlineUtils) {
        this.onlineUtils = onlineUtils;
        notifyDataSetChanged();
    }

    /**
     * Acts as a toggle keyed by position, so at most one panel is open. Example: with nothing
     * open, (0, 2) opens group 0 child 2; calling again with (0, 2) closes it and resets type to
     * -1; calling with (1, 0) instead moves the panel there. Passing (-1, -1) while nothing is
     * open matches the sentinels and keeps it closed.
     */
    public void initOpenData(int type, int openFreeGroupPosition, int openFreeChildPosition) {

        if (openFreeGroupPosition == openParentPosition && openFreeChildPosition == openChildPosition){
            recommendOpen = false;
            openParentPosition = -1;
            openChildPosition = -1;
            this.type = -1;
        }else {
            recommendOpen = true;
            openParentPosition = openFreeGroupPosition;
            openChildPosition = openFreeChildPosition;
            this.type = type;
        }

        notifyDataSetChanged();
    }

    /**
     * Caches a group row's title, background and arrow views for reuse.
     */
    class ParentHolderView {
        TextView titleTv;
        RelativeLayout bg;
        ImageView typeIv;
    }

    /**
     * Caches one child row's icons, action buttons and the panels that hold them, so binding skips
     * repeated lookups.
     */
    class ChildViewHolder {
        TextView titleTv;
        TextView classNameTv;
        ImageView mp3;
        ImageView lrc;
        ImageView question;
        Button commend;
        Button free;
        Button study4;
        Button play5;
        RelativeLayout bg;
        ImageView isDown;

        LinearLayout commendBg;
        TextView commend1;
        TextView commend2;
        TextView commend3;

        LinearLayout freeBg;
        Button free1;
        Button free2;
        Button free3;
        Button free4;
        Button free5;
        Button free6;

        Button play;
        LinearLayout studyBg;
    }
}
