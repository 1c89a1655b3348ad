package com.SoldeLor.nl100.db.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

@Entity
public class CmdInfo {
    @Id
    private long id;

    /**
     * 上级菜单ID
     */
    @Property
    private String pid;

    /**
     * 显示数据流
     */
    @Property
    private String name;

    /**
     * 数据流简写
     */
    @Property
    private String shorthand;

    /**
     * 显示单位
     */
    @Property
    private String unit;

    /**
     * 由单位的index代替
     */
    @Property
    private Integer unitChoose;

    /**
     * 最小值
     */
    @Property
    private String min;

    /**
     * 最大值
     */
    @Property
    private String max;

    @Property
    private Boolean customizeRange;

    @Property
    private String customMin;

    @Property
    private String customMax;

    @Property
    private Integer type;

    @Property
    private Integer typeChoose;

    @Property
    private Integer color;

    @Property
    private Boolean checked;

    @Property
    private Integer menuType;

    // 是否存在子节点，等于true 表示存在
    @Property
    private Boolean hasChild;

    @Property
    private Integer metricDecimal;

    @Property
    private Integer imperialDecimal;

    public Integer getImperialDecimal() {
        return imperialDecimal;
    }

    public void setImperialDecimal(Integer imperialDecimal) {
        this.imperialDecimal = imperialDecimal;
    }

    public Integer getMetricDecimal() {
        return metricDecimal;
    }

    public void setMetricDecimal(Integer metricDecimal) {
        this.metricDecimal = metricDecimal;
    }

    public Boolean getHasChild() {
        return hasChild;
    }

    public void setHasChild(Boolean hasChild) {
        this.hasChild = hasChild;
    }

    public Integer getMenuType() {
        return menuType;
    }

    public void setMenuType(Integer menuType) {
        this.menuType = menuType;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public Integer getTypeChoose() {
        return typeChoose;
    }

    public void setTypeChoose(Integer typeChoose) {
        this.typeChoose = typeChoose;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getCustomMax() {
        return customMax;
    }

    public void setCustomMax(String customMax) {
        this.customMax = customMax;
    }

    public String getCustomMin() {
        return customMin;
    }

    public void setCustomMin(String customMin) {
        this.customMin = customMin;
    }

    public Boolean getCustomizeRange() {
        return customizeRange;
    }

    public void setCustomizeRange(Boolean customizeRange) {
        this.customizeRange = customizeRange;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public Integer getUnitChoose() {
        return unitChoose;
    }

    public void setUnitChoose(Integer unitChoose) {
        this.unitChoose = unitChoose;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getShorthand() {
        return shorthand;
    }

    public void setShorthand(String shorthand) {
        this.shorthand = shorthand;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Generated(hash = 1193097291)
    public CmdInfo(long id, String pid, String name, String shorthand,
            String unit, Integer unitChoose, String min, String max,
            Boolean customizeRange, String customMin, String customMax,
            Integer type, Integer typeChoose, Integer color, Boolean checked,
            Integer menuType, Boolean hasChild, Integer metricDecimal,
            Integer imperialDecimal) {
        this.id = id;
        this.pid = pid;
        this.name = name;
        this.shorthand = shorthand;
        this.unit = unit;
        this.unitChoose = unitChoose;
        this.min = min;
        this.max = max;
        this.customizeRange = customizeRange;
        this.customMin = customMin;
        this.customMax = customMax;
        this.type = type;
        this.typeChoose = typeChoose;
        this.color = color;
        this.checked = checked;
        this.menuType = menuType;
        this.hasChild = hasChild;
        this.metricDecimal = metricDecimal;
        this.imperialDecimal = imperialDecimal;
    }

    @Generated(hash = 623921249)
    public CmdInfo() {
    }
}
