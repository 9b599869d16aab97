/*
 * Opens the main screen, taps share and the WeChat-moments target, then reads the last
 * ShareAction. It checks the platform, the link and title built for lesson 101, the success toast,
 * and that the share screen finished.
 */
package com.jalriren.cet6.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalriren.cet6.MainActivity;
import com.jalriren.cet6.R;
import com.jalriren.cet6.support.AppFlow;
import com.jalriren.cet6.support.Backend;
import com.jalriren.cet6.support.MainScreen;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void theMainScreensShareSendsTheLessonsRankingLink() {
        MainActivity main = MainScreen.open(Backend.start());
        AppFlow.tap(main.findViewById(R.id.share));
        ShareActivity share = AppFlow.next(ShareActivity.class);
        AppFlow.tap(share.findViewById(R.id.share_weixinf));

        // The last share request the app built; its media is the web link sent.
        ShareAction sent = ShareAction.getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, sent.getPlatform());
        UMWeb link = (UMWeb) sent.getMedia();
        // The link carries the current lesson's cid, 101, and the title joins the grade name with
        // the lesson name.
        assertEquals("http://www.study-host.example/question/rank?cid=101", link.getUrl());
        assertEquals("六级词汇-L101-Campus成绩排行榜", link.getTitle());
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
