/*
 * Reads TimeSlot data from the holder's primary database, with kind choosing the result shape:
 * kind 0 and the default branch return a list built from every row, kind 1 the first row or null,
 * and kind 2 column 0 of the first row as an Integer, or 0 when there are no rows. Each branch
 * opens a Cursor with m(query), takes column indices from a.a_2.D by column name, and closes the
 * cursor in finally. Kinds 0 to 2 also call query.j() after closing; the default branch does not,
 * and finalize() handles kind 3.
 */
package app.data.query;

import android.database.Cursor;

import com.zentalin.dingdinghelper.data.AppDatabase_Impl;
import com.zentalin.dingdinghelper.data.entity.TimeSlot;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import p0.v_2;

public final class TimeSlotQuery implements Callable<Object> {
    /**
     * Selects the branch in both call() and finalize(); 0, 1 and 2 have their own branches in
     * call(), and 3 and every other value fall to its default branch.
     */
    public final int kind;
    /**
     * Passed to m() on each call(); kinds 0 to 2 then call j() on it in finally, so a second
     * call() with those kinds reaches m() with a query that has already gone through j().
     */
    public final v_2 query;

    /**
     * Only its primary field is read, cast to AppDatabase_Impl, so any other type there throws
     * ClassCastException at the start of call().
     */
    public final ResourceHolder holder;

    public TimeSlotQuery(ResourceHolder resourceHolder, v_2 query, int kind) {
        this.kind = kind;
        this.holder = resourceHolder;
        this.query = query;
    }

    // The default kind does not release its query in call(), so it is released here.
    @Override // java.lang.Object
    public void finalize() throws Throwable {
        // Only kind 3 calls query.j() here, and in that case super.finalize() is not called.
        switch (this.kind) {
            case 3:
                this.query.j();
                break;
            default:
                super.finalize();
                break;
        }
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        TimeSlot timeSlot;
        // The TimeSlot mapping is repeated in case 0, case 1 and the default branch, so a change
        // to its columns or constructor must be made in all three.
        switch (this.kind) {
            case 0: {
                Cursor cursor = ((AppDatabase_Impl) this.holder.primary).m(this.query);
                try {
                    // The seven indices are looked up once before any row is read and reused for
                    // every row.
                    int idIndex = a.a_2.D(cursor, "id");
                    int triggerMinutesIndex = a.a_2.D(cursor, "triggerMinutes");
                    int randomMinutesIndex = a.a_2.D(cursor, "randomMinutes");
                    int isEnabledIndex = a.a_2.D(cursor, "isEnabled");
                    int weekDaysIndex = a.a_2.D(cursor, "weekDays");
                    int remarkIndex = a.a_2.D(cursor, "remark");
                    int createdAtIndex = a.a_2.D(cursor, "createdAt");
                    // The list is presized to the cursor's row count; when the query returns no
                    // rows the result is an empty list, never null.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    // A fresh Cursor sits before the first row, so the first moveToNext() lands on
                    // row 0 and the loop stops once it passes the last row.
                    while (cursor.moveToNext()) {
                        // isEnabled is read as an int: 0 gives false and any other value, such as
                        // 1, gives true.
                        TimeSlot row = new TimeSlot(
                                cursor.getLong(idIndex),
                                cursor.getInt(triggerMinutesIndex),
                                cursor.getInt(randomMinutesIndex),
                                cursor.getInt(isEnabledIndex) != 0,
                                cursor.getInt(weekDaysIndex),
                                cursor.getString(remarkIndex),
                                cursor.getLong(createdAtIndex)
                        );
                        arrayList.add(row);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    // query.j() runs only after close(), on the exception path as well as on the
                    // normal return.
                    this.query.j();
                }
            }
            case 1: {
                Cursor cursor = ((AppDatabase_Impl) this.holder.primary).m(this.query);
                try {
                    int idIndex = a.a_2.D(cursor, "id");
                    int triggerMinutesIndex = a.a_2.D(cursor, "triggerMinutes");
                    int randomMinutesIndex = a.a_2.D(cursor, "randomMinutes");
                    int isEnabledIndex = a.a_2.D(cursor, "isEnabled");
                    int weekDaysIndex = a.a_2.D(cursor, "weekDays");
                    int remarkIndex = a.a_2.D(cursor, "remark");
                    int createdAtIndex = a.a_2.D(cursor, "createdAt");
                    // Only the first row is read: if two rows come back, the second is ignored,
                    // and an empty result gives null rather than an exception.
                    if (cursor.moveToFirst()) {
                        timeSlot = new TimeSlot(
                                cursor.getLong(idIndex),
                                cursor.getInt(triggerMinutesIndex),
                                cursor.getInt(randomMinutesIndex),
                                cursor.getInt(isEnabledIndex) != 0,
                                cursor.getInt(weekDaysIndex),
                                cursor.getString(remarkIndex),
                                cursor.getLong(createdAtIndex)
                        );
                    } else {
                        timeSlot = null;
                    }
                    return timeSlot;
                } finally {
                    cursor.close();
                    this.query.j();
                }
            }
            case 2: {
                Cursor cursor = ((AppDatabase_Impl) this.holder.primary).m(this.query);
                try {
                    // The value comes from column 0 of the first row; an empty cursor gives 0, so
                    // an empty result and a stored 0 look the same to the caller.
                    Integer count = cursor.moveToFirst() ? Integer.valueOf(cursor.getInt(0)) : 0;
                    return count;
                } finally {
                    cursor.close();
                    this.query.j();
                }
            }
            // Reached by kind 3 and any unmatched value; the mapping matches case 0, but finally
            // closes only the cursor.
            default: {
                Cursor cursor = ((AppDatabase_Impl) this.holder.primary).m(this.query);
                try {
                    int idIndex = a.a_2.D(cursor, "id");
                    int triggerMinutesIndex = a.a_2.D(cursor, "triggerMinutes");
                    int randomMinutesIndex = a.a_2.D(cursor, "randomMinutes");
                    int isEnabledIndex = a.a_2.D(cursor, "isEnabled");
                    int weekDaysIndex = a.a_2.D(cursor, "weekDays");
                    int remarkIndex = a.a_2.D(cursor, "remark");
                    int createdAtIndex = a.a_2.D(cursor, "createdAt");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        TimeSlot row = new TimeSlot(
                                cursor.getLong(idIndex),
                                cursor.getInt(triggerMinutesIndex),
                                cursor.getInt(randomMinutesIndex),
                                cursor.getInt(isEnabledIndex) != 0,
                                cursor.getInt(weekDaysIndex),
                                cursor.getString(remarkIndex),
                                cursor.getLong(createdAtIndex)
                        );
                        arrayList.add(row);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        }
    }
}
