/*
 * A mutable record of one business a customer can call about, filled through setters and carried
 * in a category's business list. toString gives only the name, so a printed or listed Business
 * shows as its name.
 */
package com.fenvifen.bean;

/*业务实体类*/
public class Business {
    private int id;                     //业务id
    private String name;                //业务名称
    /**
     * For example, category 2 and business 3 give 2003. The factor of 1000 keeps businesses
     * grouped by category when sorted, as long as a business number stays below 1000.
     */
    private int orderId;                //排序ID：分类序号*1000+业务序号
    private String time;                //分类时间
    private String description;         //业务描述
    private int useType;                //使用类型

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    @Override
    public String toString() {
        return name;
    }
}
