/*
 * Keeps one shared record of the menu path walked during a diagnosis session and of the menus
 * clicked along the way. addMenu pushes an entry built from the current click name, removeLastMenu
 * pops one, getMenuPath renders the path as a breadcrumb, and isClickMenu checks the click
 * history. setMenuClcikName should be called before addMenu, because each new entry copies
 * menuClickName as its label. removeMenuPathData resets everything for the next session.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.text.TextUtils;

import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.MenuWare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description: 菜单路径
 */
public class MenuListPath {
    /**
     * Created eagerly, so every caller of getInstance shares these lists.
     */
    private static MenuListPath instance = new MenuListPath();
    private String menuClickName = "";
    public List<MenuWare> menuPath = new ArrayList<>();
    private List<MenuWare> mClickMenuList = new ArrayList<>();
    public String vehicleNameR;
    public static String vehicleNameReality;

    private MenuListPath() {
    }


    /**
     * 单例模式
     */
    public static MenuListPath getInstance() {
        return instance;
    }

    /**
     * 设置菜单名
     */
    public void setMenuClcikName(String menuClcikName) {
        this.menuClickName = menuClcikName;
    }

    public String getMenuClickName() {
        return menuClickName;
    }

    /**
     * 添加菜单
     */
    public void addMenu(Context context, String menuTitle) {
        addMenu(context, menuTitle, null);
    }

    /**
     * A null title adds nothing. Contents are compared with Arrays.equals, so two null arrays
     * count as equal.
     */
    public void addMenu(Context context, String menuTitle, String[] contentArray) {
        if (menuTitle == null) {
            return;
        }
        MenuWare menuWare = new MenuWare();
        menuWare.title = menuTitle;
        menuWare.menuUIName = menuClickName;
        menuWare.contents = contentArray;
        boolean isAddMenu = true;
        // An entry equal in title and contents to the last one is not pushed again, so reopening
        // the same screen adds no duplicate.
        if (menuPath.size() != 0) {
            MenuWare menu = menuPath.get(menuPath.size() - 1);
            boolean isSameTitle = menu.title.equals(menuTitle);
            boolean isSameContents = Arrays.equals(menu.contents, contentArray);
            if (isSameTitle && isSameContents) {
                isAddMenu = false;
            }
        }

        // The first entry is the root and is labelled with the vehicle name: the user-configured
        // name if it is non-empty, else the raw diagnose name. With no vehicle name set, both
        // label and title stay empty.
        if (menuPath.size() == 0) {
            menuWare.menuUIName = "";
            menuWare.title = "";
            if (RunEnvironmentSetting.diagnoseVehicleName != null) {
                String reName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, RunEnvironmentSetting.diagnoseVehicleName).appVehicleName;
                if (!TextUtils.isEmpty(reName)) {
                    menuWare.menuUIName = reName;
                    menuWare.title = menuTitle;
                    vehicleNameR = reName;
                } else {
                    menuWare.menuUIName = RunEnvironmentSetting.diagnoseVehicleName;
                    menuWare.title = menuTitle;
                    vehicleNameR = RunEnvironmentSetting.diagnoseVehicleName;
                }
            }
        }
        if (isAddMenu) {
            menuPath.add(menuWare);
        }
    }

    /**
     * 移除后一级菜单值
     */
    public void removeLastMenu() {
        // Never pops the root entry, so the path keeps at least one entry once it has any.
        if (menuPath.size() > 1) {
            menuPath.remove(menuPath.size() - 1);
        }
    }

    /**
     * Longest path shown in full; longer paths are shortened in getMenuPath.
     */
    int sun = 4;

    /**
     * 移除所有菜单值
     */
    public void removeMenuPathData() {
        // Also clears the shared static vehicle name, so the next root entry takes whatever name
        // is set afterwards.
        if (menuClickName != null) {
            menuClickName = null;
        }
        if (RunEnvironmentSetting.diagnoseVehicleName != null) {
            RunEnvironmentSetting.diagnoseVehicleName = null;
        }
        if (menuPath != null) {
            menuPath.clear();
        }
        if (mClickMenuList != null) {
            mClickMenuList.clear();
        }
    }

    /**
     * 获得当前菜单路径名称
     */
    public String getMenuPath() {
        StringBuffer sb = new StringBuffer();
        int menuNum = menuPath.size();
        // Example: with 6 entries, index = 6 - (4 - 1) = 3, giving "root >  ... " followed by " >
        // " and each of entries 3, 4 and 5, so the root and the last three are shown.
        if (menuNum > sun) {
            MenuWare menu = menuPath.get(0);
            String name = menu.menuUIName;
            sb.append(name);
            sb.append(" >  ... ");
            int index = menuNum - (sun - 1);
            for (int i = index; i < menuNum; i++) {
                MenuWare menuInfo = menuPath.get(i);
                String menuName = menuInfo.menuUIName;
                sb.append(" > ");
                sb.append(menuName);
            }
            return sb.toString();
        } else {
            // Four or fewer entries are all joined with " > "; an empty path gives an empty
            // string.
            for (int i = 0; i < menuPath.size(); i++) {
                if (i == 0) {
                    String name = menuPath.get(i).menuUIName;
                    sb.append(name);
                } else {
                    MenuWare menu = menuPath.get(i);
                    String menuName = menu.menuUIName;
                    sb.append(" > ");
                    sb.append(menuName);
                }
            }
            return sb.toString();
        }
    }

    /**
     * 添加点击菜单数据
     */
    public void addClickMenu(MenuWare clickMenu) {
        if (clickMenu == null) {
            return;
        }
        mClickMenuList.add(clickMenu);
    }

    /**
     * 是否点击过菜单
     */
    public boolean isClickMenu(MenuWare menu) {
        if (mClickMenuList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < mClickMenuList.size(); i++) {
            // Matches by label and title rather than by object identity, so menu and its
            // menuUIName and title must be non-null.
            if (menu.menuUIName.equals(mClickMenuList.get(i).menuUIName)
                    && menu.title.equals(mClickMenuList.get(i).title)) {
                return true;
            }
        }
        return false;
    }
}
