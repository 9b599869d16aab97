/*
 * Per-connection greenDAO session that builds one DAO for each entity type and hands them out
 * through getters. The constructor takes the shared per-DAO configs, copies each one and gives the
 * copy its own identity scope of the requested type. It then builds every DAO on its copy and
 * registers it against its entity class, so generic session calls can find the DAO for an entity.
 * The copied configs stay as fields so clear() can empty all identity scopes at once.
 */
package com.jalriren.cet6.dao;

import com.jalriren.cet6.utils.WordUtil;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO; it holds that DAO's identity scope, so it must outlive the DAO
     * built on it.
     */
    private final DaoConfig userEntityDaoConfig;
    private final DaoConfig catalogEntityDaoConfig;
    private final DaoConfig musicBeanDaoConfig;
    private final DaoConfig favoriteEntityDaoConfig;
    private final DaoConfig lastedEntityDaoConfig;
    private final DaoConfig downloadEntityDaoConfig;
    private final DaoConfig musicHistoryDaoConfig;
    private final DaoConfig downloadDaoConfig;

    private final DaoConfig userWordDaoConfig;
    private final DaoConfig wordUtilDaoConfig;

    private final DaoConfig newWordDaoConfig;
    private final UserEntityDao userEntityDao;
    private final CatalogEntityDao catalogEntityDao;
    private final MusicBeanDao musicBeanDao;
    private final FavoriteEntityDao favoriteEntityDao;
    private final LastedEntityDao lastedEntityDao;
    private final DownloadEntityDao downloadEntityDao;
    private final MusicHistoryDao musicHistoryDao;
    private final DownloadDao downloadDao;
    private final UserWordEntityDao userWordEntityDao;
    private final WordUtilDao wordUtilDao;
    private final NewWordDao newWordDao;

    private final DaoConfig scoreEntityDaoConfig;
    private final ScoreEntityDao scoreEntityDao;

    /**
     * Every listed DAO class must be present in daoConfigMap: a missing entry makes get return
     * null and the clone call throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the shared map's config untouched, so each session gets its own identity
        // scope instead of sharing cached entities with other sessions.
        userEntityDaoConfig = daoConfigMap.get(UserEntityDao.class).clone();
        userEntityDaoConfig.initIdentityScope(type);

        catalogEntityDaoConfig = daoConfigMap.get(CatalogEntityDao.class).clone();
        catalogEntityDaoConfig.initIdentityScope(type);

        musicBeanDaoConfig = daoConfigMap.get(MusicBeanDao.class).clone();
        musicBeanDaoConfig.initIdentityScope(type);

        favoriteEntityDaoConfig = daoConfigMap.get(FavoriteEntityDao.class).clone();
        favoriteEntityDaoConfig.initIdentityScope(type);

        lastedEntityDaoConfig = daoConfigMap.get(LastedEntityDao.class).clone();
        lastedEntityDaoConfig.initIdentityScope(type);

        downloadEntityDaoConfig = daoConfigMap.get(DownloadEntityDao.class).clone();
        downloadEntityDaoConfig.initIdentityScope(type);

        musicHistoryDaoConfig = daoConfigMap.get(MusicHistoryDao.class).clone();
        musicHistoryDaoConfig.initIdentityScope(type);

        downloadDaoConfig = daoConfigMap.get(DownloadDao.class).clone();
        downloadDaoConfig.initIdentityScope(type);

        userWordDaoConfig = daoConfigMap.get(UserWordEntityDao.class).clone();
        userWordDaoConfig.initIdentityScope(type);

        wordUtilDaoConfig = daoConfigMap.get(WordUtilDao.class).clone();
        wordUtilDaoConfig.initIdentityScope(type);

        newWordDaoConfig = daoConfigMap.get(NewWordDao.class).clone();
        newWordDaoConfig.initIdentityScope(type);

        scoreEntityDaoConfig = daoConfigMap.get(ScoreEntityDao.class).clone();
        scoreEntityDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, and each receives this session so
        // it can reach the session's other DAOs.
        userEntityDao = new UserEntityDao(userEntityDaoConfig, this);
        catalogEntityDao = new CatalogEntityDao(catalogEntityDaoConfig, this);
        musicBeanDao = new MusicBeanDao(musicBeanDaoConfig, this);
        favoriteEntityDao = new FavoriteEntityDao(favoriteEntityDaoConfig, this);
        lastedEntityDao = new LastedEntityDao(lastedEntityDaoConfig, this);
        downloadEntityDao = new DownloadEntityDao(downloadEntityDaoConfig, this);
        musicHistoryDao = new MusicHistoryDao(musicHistoryDaoConfig, this);
        downloadDao = new DownloadDao(downloadDaoConfig, this);
        userWordEntityDao = new UserWordEntityDao(userWordDaoConfig, this);
        wordUtilDao = new WordUtilDao(wordUtilDaoConfig, this);
        newWordDao = new NewWordDao(newWordDaoConfig, this);
        scoreEntityDao = new ScoreEntityDao(scoreEntityDaoConfig, this);

        // Registration maps an entity class to its DAO, which is how entity-based session calls
        // such as insert or load pick the DAO to use.
        registerDao(UserEntity.class, userEntityDao);
        registerDao(CatalogEntity.class, catalogEntityDao);
        registerDao(MusicBean.class, musicBeanDao);
        registerDao(FavoriteEntity.class, favoriteEntityDao);
        registerDao(LastedEntity.class, lastedEntityDao);
        registerDao(DownloadEntity.class, downloadEntityDao);
        registerDao(MusicHistory.class, musicHistoryDao);
        registerDao(DownloadDBEntity.class, downloadDao);
        registerDao(UserWordEntity.class, userWordEntityDao);
        registerDao(WordUtil.class, wordUtilDao);
        registerDao(WordUtil.class, newWordDao);
        registerDao(ScoreEntity.class, scoreEntityDao);
    }
    
    /**
     * Empties the identity scope of every DAO in this session, so later loads build new entity
     * objects from the database rows instead of returning cached instances.
     */
    public void clear() {
        userEntityDaoConfig.clearIdentityScope();
        catalogEntityDaoConfig.clearIdentityScope();
        musicBeanDaoConfig.clearIdentityScope();
        favoriteEntityDaoConfig.clearIdentityScope();
        lastedEntityDaoConfig.clearIdentityScope();
        downloadEntityDaoConfig.clearIdentityScope();
        musicHistoryDaoConfig.clearIdentityScope();
        downloadDaoConfig.clearIdentityScope();
        userWordDaoConfig.clearIdentityScope();
        wordUtilDaoConfig.clearIdentityScope();
        newWordDaoConfig.clearIdentityScope();
        scoreEntityDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO instance built in the constructor; repeated calls return
     * the same object.
     */
    public UserEntityDao getUserEntityDao() {
        return userEntityDao;
    }

    public CatalogEntityDao getCatalogEntityDao() {
        return catalogEntityDao;
    }

    public MusicBeanDao getMusicBeanDao() {
        return musicBeanDao;
    }

    public FavoriteEntityDao getFavoriteEntityDao() {
        return favoriteEntityDao;
    }

    public LastedEntityDao getLastedEntityDao() {
        return lastedEntityDao;
    }

    public DownloadEntityDao getDownloadEntityDao() {
        return downloadEntityDao;
    }

    public MusicHistoryDao getMusicHistoryDao() {
        return musicHistoryDao;
    }

    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

    public UserWordEntityDao getUserWordEntityDao() {
        return userWordEntityDao;
    }

    public WordUtilDao getWordUtilDao() {
        return wordUtilDao;
    }

    public NewWordDao getNewWordDao() {
        return newWordDao;
    }

    public ScoreEntityDao getScoreEntityDao() {
        return scoreEntityDao;
    }
}
