/*
 * Checks the business list the SDK hands to a CallbackBusiness: grouped by category, sorted inside
 * each category, with a business added twice shown once, and sent again when the server announces
 * an update. The shown helper turns the last reported list into one string, so a single assertion
 * covers both the order and the content.
 */
package com.fenvifen;

import static org.junit.Assert.assertEquals;

import com.fenvifen.bean.Business;
import com.fenvifen.bean.BusinessCategoriy;
import com.fenvifen.callback.CallbackBusiness;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Server;

/** The business list, sorted, without duplicates, and fetched again on the centre's update. */
public class BusinessListTest extends SdkTestBase {

    @Test
    public void listIsSortedByCategoryThenBusinessAndRefetchedOnUpdate() throws Exception {
        Server.Category loans = server.category(2, "Loans", 0);
        server.business(21, "Mortgage", 2, loans, "", "2001");
        server.business(22, "Car loan", 1, loans, "", "2001");
        // The same business, id 22, is added a second time and must still appear once.
        server.business(22, "Car loan", 1, loans, "", "2001");
        login("1001", "secret", false);

        // Registered after login: the list already fetched is handed over at once.
        events.clear();
        SDK.setCallbackBusiness(recorder(CallbackBusiness.class));
        assertEquals(Arrays.asList("OnGetAllBySort"), names());
        // Within Loans, Car loan with order 1 comes before Mortgage with order 2.
        assertEquals("[[Loans: Car loan, Mortgage], [Cards: Card loss, Loans]]", shown());

        events.clear();
        server.updateBusinesses();
        awaitEvent("OnGetAllBySort");
        // An update is reported as its start, one OnGetItem per item, its end, and then the sorted
        // list again.
        assertEquals(Arrays.asList("OnUpdateing", "OnGetItem", "OnGetItem", "OnGetItem", "OnGetItem", "OnGetItem",
                "OnGetItemEnd", "OnGetAllBySort"), names());
        assertEquals("[[Loans: Car loan, Mortgage], [Cards: Card loss, Loans]]", shown());
        assertEquals(1, business("Car loan").getOrderId());
        assertEquals(1001, business("Card loss").getOrderId());
    }

    @SuppressWarnings("unchecked")
    private String shown() {
        List<String> list = new ArrayList<>();
        for (BusinessCategoriy category : (List<BusinessCategoriy>) args("OnGetAllBySort")[0]) {
            List<String> names = new ArrayList<>();
            for (Business business : category.getBusinessInforList()) {
                names.add(business.getName());
            }
            list.add("[" + category.getName() + ": " + String.join(", ", names) + "]");
        }
        return list.toString();
    }
}
