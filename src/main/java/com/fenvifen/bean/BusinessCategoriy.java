/*
 * Holds one business category (name, id, sort order) and its list of Business entries, where an
 * entry whose id is already in the list is ignored. Callers add entries through addBusinessInfo,
 * then call sort to order them by each entry's orderId; toString gives the name for display.
 */
package com.fenvifen.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*业务分类实体类*/
public class BusinessCategoriy {
    private String name;                //分类名称
    private int id;                     //分类id
    private int orderId;//排序ID
    
    /**
     * The synchronized wrapper locks single list calls, and getBusinessInforList hands out this
     * same instance, so changes made by callers show up here.
     */
    private List<Business> businessInforList = Collections.synchronizedList(new ArrayList<Business>());

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public List<Business> getBusinessInforList() {
        return businessInforList;
    }

    /**
     * A null argument is ignored. Matching is by id only and the first entry stays: if an entry
     * with id 7 is present, adding another with id 7 leaves the list unchanged.
     */
    public void addBusinessInfo(Business business) {
        if(business == null){
            return;
        }
        
        int businessId = business.getId();
        boolean isExistInfo = false;
        for(Business inforTemp : businessInforList){
            int tempId = inforTemp.getId();
            if(tempId == businessId){
                isExistInfo = true;
                break;
            }
        }
        if(!isExistInfo){
            businessInforList.add(business);
        }
    }
    
    /**
     * Sorts ascending by orderId and skips lists of size 0 or 1; Collections.sort is stable, so
     * entries with equal orderId keep their insertion order.
     */
    public void sort(){
        if (businessInforList.size() > 1) {
            Collections.sort(businessInforList, new Comparator<Business>()  
            {  
                @Override
                public  int compare(Business arg0, Business arg1)   
                {     
                    Integer one = arg0.getOrderId();
                    Integer two = arg1.getOrderId();
                    return one.compareTo(two);  
                }  
            }); 
        }
    }
    
    /* 作用：返回该 Object 的字符串形式。*/
    @Override
    public String toString() {
        // Returns null until setName has been called.
        return name;
    }
}
