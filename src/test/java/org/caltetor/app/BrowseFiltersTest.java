/*
 * Runs the browse lists' filter and mapper objects directly on small Gson-parsed JSON arrays, with
 * no screen or server. Each test puts the parsed list in a CachedResponse's data field and reads
 * the outcome from memoryData, so these objects are expected to place their result there.
 */
package org.caltetor.app;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.caltetor.app.model.Category;
import org.caltetor.app.model.NavSection;
import org.caltetor.app.model.Teacher;
import org.caltetor.app.web.cache.CachedResponse;
import org.junit.Test;

/** The browse lists' filtering and grouping rules, on the API's JSON. */
public class BrowseFiltersTest {

    /**
     * The TypeToken keeps the element type, so Gson builds Teacher, Category or NavSection objects
     * rather than plain maps.
     */
    private static <T> CachedResponse<ArrayList<T>> response(String json, TypeToken<ArrayList<T>> type) {
        CachedResponse<ArrayList<T>> response = new CachedResponse<>();
        response.data = new Gson().fromJson(json, type.getType());
        return response;
    }

    @Test
    public void hiddenTeachersAreLeftOut() throws Exception {
        // Of two teachers, the one with isHidden true is dropped, leaving only ID 1.
        CachedResponse<ArrayList<Teacher>> r = NonEmptyCategoryFilter.INSTANCE.apply(response(
                "[{'ID':'1','isHidden':false},{'ID':'2','isHidden':true}]", new TypeToken<ArrayList<Teacher>>() {}));
        assertEquals(1, r.memoryData.size());
        assertEquals("1", r.memoryData.get(0).id);
    }

    @Test
    public void categoriesWithoutShiurimAreLeftOutAndSubCategoriesGroupByTier() throws Exception {
        // Category B's only subcategory has a shiurCount of 0, and B is expected to disappear. A
        // stays, with its subcategories grouped into two tier groups, the first named X.
        CachedResponse<ArrayList<Category>> r = (CachedResponse<ArrayList<Category>>) ResultMapper.INSTANCE.apply(response(
                "[{'ID':'1','name':'A','subCategories':[{'ID':'11','middleTierName':'X','shiurCount':2,'showInNav':true},"
                        + "{'ID':'12','middleTierName':'Y','shiurCount':0,'showInNav':true},{'ID':'13','middleTierName':'X','shiurCount':1,'showInNav':false}]},"
                        + "{'ID':'2','name':'B','subCategories':[{'ID':'21','middleTierName':'X','shiurCount':0,'showInNav':true}]}]",
                new TypeToken<ArrayList<Category>>() {}));
        assertEquals(1, r.memoryData.size());
        assertEquals(2, r.memoryData.get(0).getGroups().size());
        assertEquals("X", r.memoryData.get(0).getGroups().get(0).middleTierName);
    }

    @Test
    public void venuesNotShownInNavAreLeftOut() throws Exception {
        // Two venues share tier X, and the one with showInNav false is expected to be removed,
        // leaving one.
        CachedResponse<ArrayList<NavSection>> r = NonEmptyItemFilter.INSTANCE.apply(response(
                "[{'ID':'1','middleTierName':'X','showInNav':true},{'ID':'2','middleTierName':'X','showInNav':false}]",
                new TypeToken<ArrayList<NavSection>>() {}));
        assertEquals(1, r.memoryData.size());
    }
}
