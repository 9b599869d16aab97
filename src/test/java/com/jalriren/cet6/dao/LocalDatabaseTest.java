/*
 * Opens the app's database the way MusicApplication does, writes rows the way the app's screens
 * do, then opens a fresh session on the same file to read them back. One case saves logged-in
 * users and finds the current one by the uid kept in UserUtil. Another fills ScoreDaoHelper with
 * drill scores through score, which keeps only the first result per key, reads them with card, and
 * clears them with the deleteAllByMidAndSType overloads. The last stores new words, favourites,
 * recent plays, played music and downloads, and checks which columns survive a reopen.
 */
package com.jalriren.cet6.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalriren.cet6.gson.RequestResult;
import com.jalriren.cet6.gson.UserGson;
import com.jalriren.cet6.utils.UserUtil;
import com.jalriren.cet6.utils.WordUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database opened the way MusicApplication opens it: WavenMusicSQLHelper on
 * ScoreDaoHelper.DB_NAME, DaoMaster, newSession. "Restart" opens a second helper on the same file.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    /**
     * Robolectric's application context; every session and helper here opens the same database
     * file from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private DaoSession open() {
        // Each call builds a new helper and session, so reading through a later open() shows only
        // what was written to the file, not what a session keeps in memory.
        WavenMusicSQLHelper helper = new WavenMusicSQLHelper(context, ScoreDaoHelper.DB_NAME);
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    private UserEntity loginReply(String json) {
        // The TypeToken keeps the generic RequestResult<UserGson> type, so Gson builds the nested
        // user rather than a raw map.
        RequestResult<UserGson> result = new Gson().fromJson(json, new TypeToken<RequestResult<UserGson>>() {
        }.getType());
        return result.data.user;
    }

    @Test
    public void userSavedAtLoginIsFoundByUidAtStart() {
        DaoSession atLogin = open();
        // NewLoginFragent: the server's user, with the login type, saved and made current.
        UserEntity user = loginReply("{\"ret\":\"0\",\"data\":{\"user\":{\"uid\":\"1024\",\"nickname\":\"小明\","
                + "\"real_name\":\"王明\",\"age\":20,\"sex\":1,\"grade_id\":3,\"grade_name\":\"大二\",\"isvip\":\"0\","
                + "\"vip_price\":\"30\",\"vipcourseid\":\"88\",\"freecourseid\":\"7\",\"code_url\":\"http://q/1024\"}}}");
        user.setLogintype("Phone");
        // The reply has no status field, so status is null and is stored as -1, which the restart
        // read expects.
        user.setStatus(user.getStatus() == null ? -1 : user.getStatus());
        // Only the uid is stored as the current user; the row itself goes into the database.
        UserUtil.saveCurrentUser(context, user.getUid());
        atLogin.getUserEntityDao().insertOrReplace(user);
        // A second user with another uid is stored, so the lookup below has to filter by uid.
        atLogin.getUserEntityDao().insertOrReplace(loginReply("{\"ret\":\"0\",\"data\":{\"user\":{\"uid\":\"2048\"}}}"));
        // Logging in again replaces the row of that uid.
        user.setNickname("明明");
        // insertOrReplace on the same uid overwrites the row, so only one row for 1024 remains,
        // with the newer nickname.
        atLogin.getUserEntityDao().insertOrReplace(user);

        // SplashActivity.autoLogin after a restart.
        UserEntityDao dao = open().getUserEntityDao();
        String uid = UserUtil.getCurrentUserId(context);
        // The uid comes back from UserUtil, not from the object above, as it would after a
        // restart.
        List<UserEntity> list = dao.queryBuilder().where(UserEntityDao.Properties.Uid.eq(uid)).build().list();
        assertEquals(1, list.size());
        UserEntity found = list.get(0);
        assertEquals("1024", found.getUid());
        assertEquals("明明", found.getNickname());
        assertEquals("王明", found.getReal_name());
        assertEquals("Phone", found.getLogintype());
        assertEquals(Integer.valueOf(20), found.getAge());
        assertEquals(Integer.valueOf(1), found.getSex());
        assertEquals(Integer.valueOf(3), found.getGrade_id());
        assertEquals(Integer.valueOf(-1), found.getStatus());
        assertEquals("88", found.getVipcourseid());
        assertEquals("http://q/1024", found.getCode_url());
        // Fields absent from the reply stay null after the round trip.
        assertNull(found.getOpenid());
        assertNull(found.getQq());
        // MusicFragment loads the current user by key; the expired-login path clears them all.
        assertEquals("大二", dao.load(uid).getGrade_name());
        // deleteAll clears every user, so the same query then finds nothing.
        dao.deleteAll();
        assertTrue(dao.queryBuilder().where(UserEntityDao.Properties.Uid.eq(uid)).build().list().isEmpty());
    }

    private void score(ScoreDaoHelper helper, String mId, String pId, String qId, String lId, int sType, int i, double value) {
        // The drills: the key is mId + pId + qId + lId + tId + sType; only the first result is kept.
        String tId = String.format("%03d", i);
        // Worked example: "m1"+"03"+"05"+"1"+"001"+0 gives "m1030510010".
        String cId = mId + pId + qId + lId + tId + sType;
        // An existing key is left alone, so a repeated check keeps the first score.
        if (helper.load(cId) == null) {
            // The entity starts at 0.0 and its score is set just after.
            ScoreEntity entity = helper.getScoreEntity(cId, mId, pId, qId, lId, tId, sType, i, 0.0);
            entity.setScore(value);
            helper.insertOrReplace(entity);
        }
    }

    /**
     * Argument order is mId, pId, lId, qId, sType: level comes before question type here, unlike
     * in score.
     */
    private List<String> card(ScoreDaoHelper helper, String mId, String pId, String lId, String qId, int sType) {
        // GradeDialog.initData / GradeCardAdapter: one list per type, each cell by titleOrder.
        List<String> cells = new ArrayList<>();
        for (ScoreEntity s : helper.getScoreEntitys(mId, pId, lId, qId, sType)) {
            // Each cell reads titleOrder:score:cId, so both order and stored values are visible in
            // one string.
            cells.add(s.getTitleOrder() + ":" + s.getScore() + ":" + s.getCId());
        }
        return cells;
    }

    @Test
    public void drillScoresAreReadBackPerTypeAndClearedOnRedo() {
        ScoreDaoHelper helper = ScoreDaoHelper.getInstance(context);
        // Inserted out of order (2, 0, 1) so the expected list shows that getScoreEntitys returns
        // cells by titleOrder.
        score(helper, "m1", "03", "05", "1", 0, 2, 1.0);
        score(helper, "m1", "03", "05", "1", 0, 0, 0.0);
        score(helper, "m1", "03", "05", "1", 0, 1, 1.0);
        score(helper, "m1", "03", "05", "1", 0, 1, 0.0);   // second check of question 1: kept 1.0
        score(helper, "m1", "03", "04", "1", 0, 0, 0.5);   // another question type
        score(helper, "m1", "03", "05", "2", 0, 0, 0.4);   // another level
        score(helper, "m1", "03", "05", "1", 1, 0, 2.0);   // landscape score type
        score(helper, "m2", "03", "05", "1", 0, 0, 1.0);   // another lesson

        List<String> expected = new ArrayList<>();
        expected.add("0:0.0:m1030510000");
        expected.add("1:1.0:m1030510010");
        expected.add("2:1.0:m1030510020");
        // Only the three rows with lesson m1, part 03, level 1, question type 05 and score type 0
        // are listed; the rows that differ in one key part are left out.
        assertEquals(expected, card(helper, "m1", "03", "1", "05", 0));
        // The rows are in the app's database file.
        assertEquals(7, open().getScoreEntityDao().count());

        // 重做: the type's rows go, and the drill scores its questions afresh.
        helper.deleteAllByMidAndSType("03", "m1", 0, "05");
        assertTrue(card(helper, "m1", "03", "1", "05", 0).isEmpty());
        assertTrue(card(helper, "m1", "03", "2", "05", 0).isEmpty());
        assertNull(helper.load("m1030510010"));
        // With the old row gone, the same key can be scored again and now keeps 0.0.
        score(helper, "m1", "03", "05", "1", 0, 1, 0.0);
        assertEquals("1:0.0:m1030510010", card(helper, "m1", "03", "1", "05", 0).get(0));
        // Question type 04 and score type 1 are outside the delete and keep their single row.
        assertEquals(1, card(helper, "m1", "03", "1", "04", 0).size());
        assertEquals(1, card(helper, "m1", "03", "1", "05", 1).size());

        // By level, then the whole part of a lesson; the other lesson keeps its score.
        helper.deleteAllByMidAndSType("03", "m1", "1", 0, "04");
        assertTrue(card(helper, "m1", "03", "1", "04", 0).isEmpty());
        assertEquals(1, card(helper, "m1", "03", "1", "05", 0).size());
        // Without level or question type, every score-type-0 row of m1 part 03 goes. Score type 1
        // and lesson m2 keep theirs.
        helper.deleteAllByMidAndSType("03", "m1", 0);
        assertTrue(card(helper, "m1", "03", "1", "05", 0).isEmpty());
        assertEquals(1, card(helper, "m1", "03", "1", "05", 1).size());
        assertEquals(1, card(helper, "m2", "03", "1", "05", 0).size());
    }

    @Test
    public void newWordsFavouritesRecentPlaysAndDownloadsAreStoredAndListed() {
        DaoSession session = open();
        NewWordDao newWordDao = session.getNewWordDao();
        newWordDao.insertOrReplace(new WordUtil("abandon", "[əˈbændən]", "v. 放弃", "m1", 1));
        newWordDao.insertOrReplace(new WordUtil("ability", "[əˈbɪləti]", "n. 能力", "m2", 0));
        // Same word name as the first insert, so the row is replaced; the later translation "v.
        // 抛弃" is what is read back.
        newWordDao.insertOrReplace(new WordUtil("abandon", "[əˈbændən]", "v. 抛弃", "m1", 1));
        // The lesson's own word list (WordUtilDao) is a table of its own.
        session.getWordUtilDao().insertOrReplace(new WordUtil("absorb", "[əbˈzɔːb]", "v. 吸收", "m1", 1));

        NewWordDao later = open().getNewWordDao();
        List<WordUtil> words = later.loadAll();
        // abandon and ability: the replaced abandon counts once and absorb is not in this table.
        assertEquals(2, words.size());
        List<WordUtil> ofLesson = later.queryBuilder().where(NewWordDao.Properties.MId.eq("m1")).list();
        assertEquals(1, ofLesson.size());
        assertEquals("v. 抛弃", ofLesson.get(0).getWordTranslate());
        assertEquals(1, ofLesson.get(0).getIsmp3());
        // The word name is the key, so deleting "abandon" leaves only ability.
        later.deleteByKey("abandon");
        assertEquals("ability", later.loadAll().get(0).getWordName());
        assertEquals(1, later.loadAll().size());

        // MusicUtil: favourites by music id, recent plays newest first, the played bean itself.
        FavoriteEntityDao favorites = session.getFavoriteEntityDao();
        // "11" appears twice; the second insert replaces the first, so two rows exist before "12"
        // is deleted.
        for (String id : new String[]{"11", "12", "11"}) {
            FavoriteEntity favorite = new FavoriteEntity();
            favorite.setId(id);
            favorite.setTitle("Unit " + id);
            favorite.setFileurl("/sdcard/u" + id + ".mp3");
            favorites.insertOrReplace(favorite);
        }
        favorites.deleteByKey("12");
        List<FavoriteEntity> favs = open().getFavoriteEntityDao().loadAll();
        assertEquals(1, favs.size());
        assertEquals("Unit 11", favs.get(0).getTitle());
        assertEquals("/sdcard/u11.mp3", favs.get(0).getFileurl());

        LastedEntityDao lasted = session.getLastedEntityDao();
        for (String mid : new String[]{"11", "12", "13"}) {
            LastedEntity entity = new LastedEntity();
            entity.setMid(mid);
            lasted.insert(entity);
        }
        // Deletes through a query on mid, not by key; the other two rows stay.
        lasted.queryBuilder().where(LastedEntityDao.Properties.Mid.eq("12")).buildDelete().executeDeleteWithoutDetachingEntities();
        // Ordering by Id descending puts the last inserted play first, so 13 comes before 11.
        List<LastedEntity> recent = open().getLastedEntityDao().queryBuilder().orderDesc(LastedEntityDao.Properties.Id).build().list();
        assertEquals(2, recent.size());
        assertEquals("13", recent.get(0).getMid());
        assertEquals("11", recent.get(1).getMid());

        MusicBean music = new MusicBean("11");
        music.setTitle("Unit 11");
        music.setFileurl("http://cdn/u11.mp3");
        music.setEnsongurl("http://cdn/u11en.mp3");
        music.setDuration(215);
        music.setSelected(false);
        // Only the fields set here are expected back after a reopen.
        session.getMusicBeanDao().insertOrReplace(music);
        DownloadEntity download = new DownloadEntity("11");
        download.setFileurl("/sdcard/down/1/11/Unit 11.mp3");
        download.setState("2018-01-02");
        session.getDownloadEntityDao().insertOrReplace(download);

        DaoSession restarted = open();
        MusicBean played = restarted.getMusicBeanDao().loadAll().get(0);
        assertEquals("Unit 11", played.getTitle());
        assertEquals("http://cdn/u11.mp3", played.getFileurl());
        assertEquals("http://cdn/u11en.mp3", played.getEnsongurl());
        assertEquals(Integer.valueOf(215), played.getDuration());
        assertEquals(Boolean.FALSE, played.getSelected());
        // islocal was never set, so it is read back as null.
        assertNull(played.getIslocal());
        DownloadEntity downloaded = restarted.getDownloadEntityDao().loadAll().get(0);
        assertEquals("11", downloaded.getMusic_id());
        assertEquals("/sdcard/down/1/11/Unit 11.mp3", downloaded.getFileurl());
        // size was never set on the download, so it stays null.
        assertNull(downloaded.getSize());
    }
}
