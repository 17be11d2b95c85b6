package com.galmebex.lib.hybridad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmebex.lib.hybridad.ericlib.RandomInt;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad show counter, built on ArrayList and RandomInt.
 */
public class AdShowCounter {

    /**
     * Use count for one id. It starts at 0 and only goes up by one or back to 0, so it is never
     * negative.
     */
    static class Counter2 {
        private int mCount = 0;
        private final String mId;

        Counter2(String $id) {
            mId = $id;
        }

        private String getId() {
            return mId;
        }

        private int getCount() {
            return mCount;
        }

        private void increse() {
            mCount++;
        }

        private void initial() {
            mCount = 0;
        }

        @Override
        public String toString() {
            return "[" + mId + ", " + mCount + "]";
        }
    }

    public static class Counter2List extends ArrayList<Counter2> {

        private static final long serialVersionUID = -2317057450097015726L;

        /**
         * Get Counter2 object of the id.
         * @param $id id.
         * @return Counter2 object.
         */
        @Nullable
        private Counter2 prvGet(@NonNull String $id) {
            for (Counter2 c : this)
                if (c.getId().equals($id))
                    return c;
            return null;
        }

        /**
         * Get the id of the count minimum-lest one.<p>
         * If two or more are equal in count, then select one of them by randomly.<br>
         * If all are equal after the operation, then all the counts are initialized.<p>
         *
         * @return id.
         */
        @Nullable
        public String getNextId(List<String> $ids) {
            String out = null;

            // The whole rebuild, pick and reset run under the list's lock, so concurrent callers
            // on one list can't interleave.
            synchronized (this) {

                // clear & update dependencies.
                {
                    // The list is rebuilt in $ids order. Known ids keep their counts, new ids
                    // start at 0, and ids absent from $ids are dropped. $ids is emptied as it is
                    // read, so it must be mutable and ends empty.
                    Counter2List ls = new Counter2List();

                    while ($ids.size() > 0) {

                        Counter2 c = prvGet($ids.get(0));

                        if (c == null)
                            c = new Counter2($ids.get(0));

                        ls.add(c);

                        $ids.remove(0);
                    }

                    this.clear();
                    this.addAll(ls);

                    ls.clear();
                }

                int minValue = -1;

                // search minimum count Counter2.
                for (Counter2 c : this) {
                    if (minValue < 0 || c.getCount() < minValue)
                        minValue = c.getCount();
                }

                // Empty $ids leaves this list empty and returns null.
                if (minValue < 0)
                    return null;

                Counter2List ls = new Counter2List();

                // search counter who has the same count.
                for (Counter2 l : this)
                    if (l.getCount() == minValue)
                        ls.add(l);

                // random search or unique (no need to search randomly) one.
                Counter2 c = (ls.size() == 1) ? ls.get(0) : ls.get(new RandomInt(ls.size() - 1).get());

                // increse the count of the counter.
                c.increse();

                // are all counts equal ?
                boolean allSameCount = true;
                int firstCount = -1;

                // Example with A, B, C at 0,0,0: a pick gives 0,1,0, and the next two picks take A
                // and C. That reaches 1,1,1, which resets all to 0. A single id is always
                // returned, and its count stays 0.
                for (Counter2 c2 : this) {

                    if (firstCount < 0)
                        firstCount = c2.getCount();

                    else if (firstCount != c2.getCount()) {
                        allSameCount = false;
                        break;
                    }
                }

                // if all counts are equal, initialize all counts.
                if (allSameCount)
                    for (Counter2 c2 : this)
                        c2.initial();

                out = c.getId();
            }

            return out;
        }

    }

}
