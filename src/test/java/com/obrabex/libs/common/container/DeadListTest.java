/*
 * Checks DeadList storage under Robolectric. Instances built with the same name share stored items
 * across new instances, and each item is kept as it was when added. A removal is seen by instances
 * created later, and a different name starts empty. The other constructor arguments, -1 and null,
 * stay the same throughout.
 */
package com.obrabex.libs.common.container;

import android.content.Context;

import com.elrara.apps.carcalc.calculate.CalculateEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeadListTest {

    @Test
    public void sameNameSharesItemsAcrossInstancesAsAdded() {
        Context context = RuntimeEnvironment.getApplication();
        CalculateEntity first = entity(1);
        new DeadList<CalculateEntity>(context, "favourites", -1, null).add(first);
        // Changing the object after add checks that add stores a snapshot, not a live reference.
        first.setTime(99);
        new DeadList<CalculateEntity>(context, "favourites", -1, null).add(entity(2));

        DeadList<CalculateEntity> reader = new DeadList<CalculateEntity>(context, "favourites", -1, null);
        assertEquals(2, reader.size());
        assertEquals("stored as it was when added", 1, reader.getList().get(0).getTime());
        assertEquals(2, reader.getList().get(1).getTime());
        // A different name is a separate store, even with items already saved under favourites.
        assertEquals(0, new DeadList<CalculateEntity>(context, "other", -1, null).size());

        // Removing through one instance changes what a new instance loads, so only the item with
        // time 2 remains.
        reader.remove(0);
        DeadList<CalculateEntity> after = new DeadList<CalculateEntity>(context, "favourites", -1, null);
        assertEquals(1, after.size());
        assertEquals(2, after.getList().get(0).getTime());
    }

    private static CalculateEntity entity(long time) {
        CalculateEntity entity = new CalculateEntity();
        entity.setTime(time);
        return entity;
    }
}
