/*
 * Lists music entries with a title, a star icon and a delete icon, working in two modes chosen by
 * flag: 0 removes favourites, 1 removes recent-play records and shows the star. getView stores
 * each row's MusicBean as the tag on the row, the star and the delete icon, and the three click
 * listeners read it back from there. A row click broadcasts, hands the whole list to
 * MusicPlayService, then either starts a download for a remote file or plays it and records it as
 * recent. initData marks which bean is playing, and getView turns that mark into the title colour.
 * getCount also shows or hides the empty view.
 */
package com.jalriren.cet6;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.cet6.dao.LastedEntityDao;
import com.jalriren.cet6.dao.MusicBean;
import com.jalriren.cet6.fragments.MusicFragment;
import com.jalriren.cet6.interances.OnFaceToFaceListener;
import com.jalriren.cet6.services.MusicPlayService;
import com.jalriren.cet6.utils.MusicUtil;

import java.util.ArrayList;

/**
 * 获取收藏列表
 */
public class FavoriteAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private MusicFragment fragment;
    private TextView title;
    /**
     * Reassigned on every getView call, so these only ever hold the views of the last row built.
     */
    private ImageView xing, close;
    private View emptyView;
    private ArrayList<MusicBean> mList;

    private DownMusicManager downMusicManager;
    private int fragmentId;

    private Handler mPlayHandler;
    private OnFaceToFaceListener onFaceToFaceListener;
    /**
     * Forwards the star's bean to the listener; setOnFaceToFaceListener must have been called
     * before a star is tapped, and the star is only visible in mode 1.
     */
    private View.OnClickListener mFavoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicBean localMusicBean = (MusicBean) v.getTag();
            onFaceToFaceListener.onClicked(localMusicBean);
        }
    };
    /**
     * The icon is disabled straight away so repeated taps are ignored; getView enables it again
     * when a row is bound.
     */
    private View.OnClickListener deleteViewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (flag == 0) {
                v.setEnabled(false);
                MusicBean localMusicBean = (MusicBean) v.getTag();
                // The bean is marked as not favourite before removal, so any other view still
                // holding the same object sees the change.
                localMusicBean.setIsfav("0");
                // Local entries are removed from the favourite table by id; other entries are
                // removed through the fragment's request with the "fav" kind.
                if (localMusicBean.getIslocal()) {
                    MusicApplication.instance.getDaoSession().getFavoriteEntityDao().deleteByKey(localMusicBean.getId());
                } else {
                    fragment.requestDelFav(localMusicBean, "fav");
                }
                mList.remove(localMusicBean);
                notifyDataSetChanged();
                // expendAdapter can show the same beans, so it is refreshed to match the new
                // favourite state.
                if (fragment.expendAdapter != null) {
                    fragment.expendAdapter.notifyDataSetChanged();
                }
            } else if (flag == 1) {
                v.setEnabled(false);
                MusicBean localMusicBean = (MusicBean) v.getTag();
                LastedEntityDao dao = MusicApplication.instance.getDaoSession().getLastedEntityDao();
                // Deletes every recent-play row whose Mid equals the bean's id, leaving already
                // loaded entities attached.
                dao.queryBuilder()
                        .where(LastedEntityDao.Properties.Mid.eq(localMusicBean.getId()))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                mList.remove(localMusicBean);
                notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener onItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            MusicBean localMusicBean = (MusicBean) v.getTag();
            if (localMusicBean != null) {

                // The broadcast goes out before the list is handed to the service.
                sendOnItemListenerBroadcast();
                // 设置数据
                MusicPlayService.setMusicList(mList, fragmentId, fragment.getContext());

                // A bean with no download record and an http file URL is downloaded first; any
                // other bean is played at once and saved as the last played.
                if (localMusicBean != null
                        && localMusicBean.downloadEntity == null && localMusicBean.getFileurl() != null
                        && localMusicBean.getFileurl().contains("http")) {
                    Toast.makeText(fragment.getContext(), "正在缓存,请稍等", Toast.LENGTH_SHORT).show();
                    downMusicManager.startDownMusic2(localMusicBean, "AAAAA", null);
                } else {
                    MusicUtil.startPlay(fragment.getActivity(), localMusicBean);
                    MusicUtil.saveLastedMusic(fragment.getContext(), localMusicBean);
                }
                if ("0".equals(flag)) {
                    MusicUtil.saveLastedMusic(fragment.getContext(), localMusicBean);
                }
            }
        }
    };

    /**
     * 判断是否是最近播放列表
     */
    private int flag = 0;

    /**
     * The mode becomes flag: 1 turns on the star and recent-play deletion, and any other value
     * takes no action on delete.
     */
    public FavoriteAdapter(MusicFragment fragment, ArrayList<MusicBean> mList, View emptyView,
                           int mode, Handler mPlayHandler, int fragmentId, DownMusicManager downMusicManager) {
        this.fragment = fragment;
        this.mList = mList;
        this.emptyView = emptyView;
        this.flag = mode;
        this.mPlayHandler = mPlayHandler;

        this.fragmentId = fragmentId;

        mInflater = LayoutInflater.from(fragment.getActivity());
        this.downMusicManager = downMusicManager;
    }

    /**
     * Same as the other constructor with flag fixed at 0, the favourite mode.
     */
    public FavoriteAdapter(MusicFragment fragment, ArrayList<MusicBean> mList,
                           View emptyView, Handler mPlayHandler, int fragmentId, DownMusicManager downMusicManager) {
        this.fragment = fragment;
        this.mList = mList;
        this.emptyView = emptyView;
        this.flag = 0;
        mInflater = LayoutInflater.from(fragment.getActivity());

        this.mPlayHandler = mPlayHandler;
        this.fragmentId = fragmentId;
        this.downMusicManager = downMusicManager;
    }

    /**
     * Showing or hiding emptyView here means emptyView must not be null; a null or empty list
     * counts as zero rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mList != null && mList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            count = mList.size();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused, so the colour, star visibility, listeners and tags below are
        // set on every call to drop the previous bean.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.favorite_list_item, null);
        }
        title = (TextView) convertView.findViewById(R.id.title);
        MusicBean localMusicBean = mList.get(position);

        // Selected is a nullable Boolean; null is treated like false and gets the gray colour.
        if (mList.get(position).getSelected() != null) {
            if (mList.get(position).getSelected()) {
                title.setTextColor(fragment.getResources().getColor(R.color.list_item_text_color_2));
            } else {
                title.setTextColor(fragment.getResources().getColor(R.color.text_gray5));
            }
        } else {
            title.setTextColor(fragment.getResources().getColor(R.color.text_gray5));
        }

        title.setText(localMusicBean.getTitle());

        xing = (ImageView) convertView.findViewById(R.id.xing_img);
        if (flag == 1) {
            xing.setVisibility(View.VISIBLE);
        } else {
            xing.setVisibility(View.GONE);
        }
        xing.setOnClickListener(mFavoClick);
        xing.setTag(mList.get(position));

        close = (ImageView) convertView.findViewById(R.id.close_img);
        close.setOnClickListener(deleteViewClick);
        // Enables the icon again, since deleteViewClick disabled it on the view that may now be
        // recycled.
        close.setEnabled(true);
        close.setTag(mList.get(position));
        convertView.setTag(mList.get(position));
        convertView.setOnClickListener(onItemClick);
        return convertView;
    }


    /**
     * @Description:初始化数据
     */
    public void initData() {

        // When the service's fragment id matches this adapter's, only the bean whose id equals the
        // current song's id is selected; for example ids 3 and 3 with current song 7 select just
        // bean 7. Otherwise every bean is cleared.
        int state = MusicPlayService.getFragmentId();
        if (state == fragmentId) {
            MusicBean localMusicBean = MusicPlayService.getCurrentMusic(fragment.getContext());
            if (mList != null && localMusicBean != null) {
                for (MusicBean bean : mList) {
                    // Ids are compared with equals, so each bean in the list needs a non-null id.
                    if (bean.getId().equals(localMusicBean.getId())) {
                        bean.setSelected(true);
                    } else {
                        bean.setSelected(false);
                    }
                }
            }
        } else {
            if (mList != null) {
                for (MusicBean bean : mList) {
                    bean.setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    private void sendOnItemListenerBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.jalriren.cet6.onlineadapter.ITEM_CILC");
        fragment.getActivity().sendBroadcast(intent);
    }

    public void setOnFaceToFaceListener(OnFaceToFaceListener paramOnFaceToFaceListener) {
        onFaceToFaceListener = paramOnFaceToFaceListener;
    }
}
