/*
 * Checks AppListAdapter's word search and its selection filter over two sample apps, Alpha Notes
 * and Beta Clock. Filtering finishes asynchronously, so each check waits for the count listener
 * instead of reading the list at once.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import app.model.AppInfo;

import com.aldevex.apkexport.R;
import com.aldevex.apkexport.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds an adapter over the two apps; searchDeep is the only argument the tests vary, and
     * each app's name and title get the same text.
     */
    AppListAdapter adapter(boolean searchDeep, int layout) {
        List list = new ArrayList();
        for (String[] a : new String[][]{{"Alpha Notes", "com.example.alpha"}, {"Beta Clock", "com.example.beta"}}) {
            AppInfo app = new AppInfo();
            app.setName(a[0]);
            app.setTitle(a[0]);
            app.setPackageName(a[1]);
            list.add(app);
        }
        return new AppListAdapter(activity, list, true, layout, true, false, 8, false, searchDeep, true, true,
                new ListView(activity), new MainActivity.AppSelectionHost());
    }

    /** Filters run on a worker thread and publish on the main looper. */
    static int count(AppListAdapter adapter, String query) throws InterruptedException {
        // -1 marks that no count has been published yet.
        int[] seen = {-1};
        adapter.setCountListener(n -> seen[0] = n);
        adapter.getFilter().filter(query);
        // Waits at most 100 rounds of 20 ms, about 2 seconds; idling the main looper lets the
        // posted result run and set seen.
        for (int i = 0; i < 100 && seen[0] < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return seen[0];
    }

    @Test
    public void everyWordOfASpacedQueryMustBeInOneField() throws Exception {
        AppListAdapter adapter = adapter(false, R.layout.appitem_default);
        // Both words are in Alpha Notes, and the doubled space still gives one match; alpha and
        // clock are in different apps, so nothing matches.
        assertEquals(1, count(adapter, "notes  alpha"));
        assertEquals(0, count(adapter, "alpha clock"));
    }

    @Test
    public void packageNamesMatchOnlyInDeepSearch() throws Exception {
        // Without deep search a package-name fragment matches nothing; with it, beta is found.
        assertEquals(0, count(adapter(false, R.layout.appitem_default), "example.beta"));
        assertEquals(1, count(adapter(true, R.layout.appitem_default), "example.beta"));
    }

    @Test
    public void selectionFilterWithNothingSelectedShowsNothing() throws Exception {
        AppListAdapter adapter = adapter(false, R.layout.appitem_default);
        int[] seen = {-1};
        adapter.setCountListener(n -> seen[0] = n);
        // Runs applyFilters with filterBySelection set to false and no app selected, and expects
        // zero rows.
        adapter.filterBySelection = false;
        adapter.applyFilters();
        for (int i = 0; i < 100 && seen[0] < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, seen[0]);
    }
}
