/*
 * Wraps greenDAO access to Vehicle rows behind a lazily created singleton. The write methods catch
 * exceptions and report success as a boolean. The read methods return DAO results directly and let
 * any failure propagate. Some methods use the Vehicle DAO and others use the application's DAO
 * session, and both reach the same table.
 */
package com.SoldeLor.nl100.db.service;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.db.bean.Vehicle;
import com.SoldeLor.nl100.utils.LogUtil;
import com.example.mytest.greendao.gen.VehicleDao;

import java.util.List;

public class VehicleService {
    private static final String TAG = "VehicleService";
    private VehicleDao vehicleDao = FlApplication.sInstance.getDaoSession().getVehicleDao();
    private static VehicleService sInstance;
    /**
     * insertVehicle returns this field. When insert throws, it is set to false.
     */
    boolean flag;

    /**
     * 获取 VehicleService 的实例
     */
    public static VehicleService instance() {
        // The lock covers both the null check and the creation, so concurrent first calls still
        // create a single instance.
        synchronized (VehicleService.class) {
            if (sInstance == null) {
                sInstance = new VehicleService();
            }
        }
        return sInstance;
    }

    /**
     * 私有化构造器
     */
    private VehicleService() {
    }

    /**
     * 插入数据到数据库中
     */
    public boolean insertVehicle(Vehicle vehicle) {
        try {
            // greenDAO insert returns the new row id. A key clash throws instead, and the catch
            // turns that into false.
            flag = vehicleDao.insert(vehicle) != -1;
            LogUtil.i(TAG, "insert Vehicle :" + flag + "-->" + vehicle.toString());
        } catch (Exception ignored) {
            flag = false;
        }
        return flag;
    }

    /**
     * 插入数据到数据库中
     */
    public boolean insertMultVehicle(final List<Vehicle> vehicleList) {
        try {
            // Runs every insertOrReplace in one transaction. If any of them throws, the whole
            // batch rolls back and false is returned, so a partial list is never stored.
            FlApplication.sInstance.getDaoSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    for (Vehicle vehicle : vehicleList) {
                        vehicleDao.insertOrReplace(vehicle);
                    }
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 修改数据库中的数据
     */
    public boolean updateVehicle(Vehicle vehicle) {
        try {
            // Matches the row by primary key, so the Vehicle must already carry its key. A failure
            // is caught and reported as false.
            vehicleDao.update(vehicle);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 按照Vehicle删除数据
     */
    public boolean deleteVehicle(Vehicle vehicle) {
        try {
            vehicleDao.delete(vehicle);
            return true;
        } catch (Exception e) {
            LogUtil.dt("FFF4545", "按照id删除——e:" + e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除所有Vehicle
     */
    public boolean deleteAll() {
        try {
            // Removes every Vehicle row.
            FlApplication.sInstance.getDaoSession().deleteAll(Vehicle.class);
            return true;
        } catch (Exception e) {
            LogUtil.dt("FFF4545", "删除数据库——e:" + e);
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 查询所有Vehicle
     */
    public List<Vehicle> queryAllVehicle() {
        return FlApplication.sInstance.getDaoSession().loadAll(Vehicle.class);
    }

    /**
     * 根据主键id查询Vehicle
     */
    public Vehicle queryVehicleById(long key) {
        // Returns null when no row has this key.
        return FlApplication.sInstance.getDaoSession().load(Vehicle.class, key);
    }


    /**
     * 使用NativeSql进行查询
     */
    public List<Vehicle> queryVehicleByNativeSql(String sql, String[] conditions) {
        // greenDAO appends sql to its own SELECT of all Vehicle columns. The sql must therefore be
        // a clause such as "WHERE ... = ?", with one entry in conditions for each placeholder.
        return FlApplication.sInstance.getDaoSession().queryRaw(Vehicle.class, sql, conditions);
    }


    /**
     * 使用queryBuilder进行查询
     */
    public List<Vehicle> queryVehicleToFileNameAndLanguage(String vehicleName, String fileName, String language) {
        // The three conditions are combined with AND: serial, file name and language must all
        // match.
        return FlApplication.sInstance.getDaoSession().queryBuilder(Vehicle.class)
                .where(VehicleDao.Properties.Serial.eq(vehicleName),
                        VehicleDao.Properties.FileName.eq(fileName),
                        VehicleDao.Properties.Language.eq(language)).list();
    }



    /**
     * 使用queryBuilder进行查询
     */
    public List<Vehicle> queryVehicleToFileName(String vehicleName) {
        // The one name is compared to both serial and file name, so a row matches only when both
        // of those columns equal it.
        return FlApplication.sInstance.getDaoSession().queryBuilder(Vehicle.class)
                .where(VehicleDao.Properties.Serial.eq(vehicleName),
                        VehicleDao.Properties.FileName.eq(vehicleName)).list();
    }

    public List<Vehicle> queryVehicleBySerialAndLanguage(String vehicleSerialNumber, String language) {
        return FlApplication.sInstance.getDaoSession().queryBuilder(Vehicle.class)
                .where(VehicleDao.Properties.Serial.eq(vehicleSerialNumber),
                        VehicleDao.Properties.Language.eq(language)).list();
    }




}
