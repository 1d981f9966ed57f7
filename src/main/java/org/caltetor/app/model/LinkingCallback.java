/*
 * Merges the four linked lookups for a shiur into that shiur once Single.zip in
 * Shiur.loadLinkedData has all four results. apply unwraps each optional with get(), writes the
 * results and the shared error list onto the same instance, and returns it. The zipped Single
 * therefore emits the input object itself, mutated.
 */
package org.caltetor.app.model;

import com.zenrirex.util.OptionalValue;

import io.reactivex.functions.Function4;

import java.util.ArrayList;

public final class LinkingCallback implements Function4<OptionalValue<NavSection>, OptionalValue<NavCategory>, ArrayList<Category.SubCategory>, OptionalValue<ShiurCollection>, Shiur> {
    public final Shiur shiur;
    /**
     * This is the same list instance the lookup error handlers append Throwables to.
     */
    public final ArrayList loadErrors;

    public LinkingCallback(Shiur shiur, ArrayList loadErrors) {
        this.shiur = shiur;
        this.loadErrors = loadErrors;
    }

    @Override
    public Shiur apply(OptionalValue<NavSection> section, OptionalValue<NavCategory> navCategory, ArrayList<Category.SubCategory> subList, OptionalValue<ShiurCollection> collection) throws Exception {
        shiur.navSection = section.get();
        shiur.navCategory = navCategory.get();
        shiur.subcategoryGroups = subList;
        shiur.collection = collection.get();
        shiur.loadErrors = loadErrors;
        return shiur;
    }
}
