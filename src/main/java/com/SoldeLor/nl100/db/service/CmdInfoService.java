/*
 * Reads and writes CmdInfo rows through one lazily created service that holds the greenDAO
 * CmdInfoDao from the application's DAO session. Each query builds a QueryBuilder, adds
 * conditions, and returns either one row or a list.
 */
package com.SoldeLor.nl100.db.service;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.db.bean.CmdInfo;
import com.example.mytest.greendao.gen.CmdInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class CmdInfoService {

    private static CmdInfoService sInstance;
    /**
     * Fetched while the service is being constructed, so the application's DAO session must exist
     * before the first call to instance().
     */
    private CmdInfoDao mCmdInfoDao = FlApplication.sInstance.getDaoSession().getCmdInfoDao();

    private CmdInfoService() {
    }

    /**
     * 获取 CmdInfoService 的实例
     */
    public static CmdInfoService instance() {
        synchronized (CmdInfoService.class) {
            if (sInstance == null) {
                sInstance = new CmdInfoService();
            }
        }
        return sInstance;
    }

    public void save(CmdInfo cmdInfo) {
        // Inserts or replaces by id, so saving an entry whose id already exists overwrites that
        // row.
        mCmdInfoDao.insertOrReplaceInTx(cmdInfo);
    }

    public CmdInfo getCmdInfoById(long id) {
        QueryBuilder<CmdInfo> queryBuilder = mCmdInfoDao.queryBuilder();
        queryBuilder.where(CmdInfoDao.Properties.Id.eq(id));

        return queryBuilder.unique();
    }

    public List<CmdInfo> getCmdInfoByPid(String pid) {
        QueryBuilder<CmdInfo> queryBuilder = mCmdInfoDao.queryBuilder();
        // The two where calls are combined with AND: only children of pid whose menuType is 2
        // match.
        queryBuilder.where(CmdInfoDao.Properties.Pid.eq(pid))
                .where(CmdInfoDao.Properties.MenuType.eq(2));

        return queryBuilder.list();
    }

    /**
     * 获取没有子级节点的List集合
     */
    public List<CmdInfo> getCmdInfoList(){
        QueryBuilder<CmdInfo> queryBuilder = mCmdInfoDao.queryBuilder();
        queryBuilder.where(CmdInfoDao.Properties.HasChild.eq(false));

        return queryBuilder.list();
    }

}
