/*
 * Compares each resource id the build generates in com.symetor.jinyong.R with the field of the
 * same name in com.solvitix.jy_tc.R. It also checks that the id resolves to a resource of that
 * type and name. Resource kinds or names found in only one of the two classes are skipped. The
 * last assertion requires at least one compared pair, so a run that matches nothing cannot pass.
 */
package com.symetor.jinyong;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource the app defines keeps the id that the hand-written com.solvitix.jy_tc.R gives it. */
@RunWith(RobolectricTestRunner.class)
public class FixedIdsTest {
    @Test
    public void definedResourcesKeepTheirHandWrittenIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : com.solvitix.jy_tc.R.class.getDeclaredClasses()) {
            Class<?> generated;
            try {
                // Nested classes of R are named R$ plus the type, for example R$string for the
                // type string.
                generated = Class.forName("com.symetor.jinyong.R$" + type.getSimpleName());
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : generated.getFields()) {
                Field fixed;
                try {
                    fixed = type.getField(field.getName());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                // The fields are static, so they are read with a null receiver.
                int id = fixed.getInt(null);
                assertEquals(field.getName(), id, field.getInt(null));
                // For example, a field string/app_name must resolve through Resources back to
                // "string/app_name". This checks the id points at the right entry, not only that
                // the two numbers are equal.
                assertEquals(type.getSimpleName() + "/" + field.getName(),
                        res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
                checked++;
            }
        }
        assertEquals(true, checked > 0);
    }
}
