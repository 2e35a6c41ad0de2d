/*
 * Exercises the products tab against the local server that start() launches once for the class.
 * Each test registers and signs in a new account and hosts ProductFragment in a bare activity. It
 * then waits on the main looper until the catalogue has loaded three entries. Clicks go through
 * row(), and each started intent is replayed into an activity that Robolectric builds, so the test
 * can read that screen's bound views.
 */
package com.selviro.yisheng;

import static com.selviro.yisheng.StandInSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selviro.yisheng.activity.H5Activity;
import com.selviro.yisheng.activity.ProductInfoActivity;
import com.selviro.yisheng.activity.ProductPecificationListActivity;
import com.selviro.yisheng.adapter.ProblemAdapter;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.fragment.ProductFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Products tab, product page and manuals, from the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    /**
     * Forces a measure and layout pass at a fixed 1080×1920 so that the visible rows exist before
     * they are clicked. The child index equals the adapter position only while the list is
     * unscrolled and the row fits on that screen.
     */
    private static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(position);
    }

    @Test
    public void gridShowsCatalogueAndOpensProductPage() throws Exception {
        // After sign-in, the empty loop below drains the queue of started activities. That way
        // awaitStarted can only match an intent produced by this test's own click.
        signInNewUser("a12345");
        while (nextStarted() != null) ;
        ProductFragment products = show(new ProductFragment());
        ProblemAdapter adapter = field(products, "problemAdapter");
        // The product list and the banner list arrive separately on the main looper, so the wait
        // covers both before the grid is read.
        await(() -> adapter.getItemCount() == 3 && field(products, "advertisingImgList") != null);
        assertEquals("S920", adapter.getItem(1).getName());

        row(products.mViewBinding.rvProblem, 0).performClick();
        // Robolectric records activity starts without launching them, so the recorded intent is
        // handed to buildActivity to get the product page.
        Intent intent = awaitStarted(ProductInfoActivity.class);
        ProductInfoActivity page = Robolectric.buildActivity(ProductInfoActivity.class, intent).setup().get();
        assertEquals("S900", page.mViewBinding.tvName.getText().toString());
        assertEquals("Over-ear headset with noise cancelling.", page.mViewBinding.tvInfo.getText().toString());
        assertEquals(View.VISIBLE, page.mViewBinding.indicatorLine.getVisibility());
    }

    @Test
    public void manualListOpensManualPage() throws Exception {
        signInNewUser("a12345");
        while (nextStarted() != null) ;
        ProductFragment products = show(new ProductFragment());
        ProblemAdapter adapter = field(products, "problemAdapter");
        await(() -> adapter.getItemCount() == 3);
        // Tapping tvProduct opens the manual list. Its third row is expected to open H5Activity
        // with a link made of the instructions prefix followed by "2".
        products.mViewBinding.tvProduct.performClick();
        Intent intent = awaitStarted(ProductPecificationListActivity.class);
        ProductPecificationListActivity page = Robolectric.buildActivity(ProductPecificationListActivity.class, intent).setup().get();
        row(page.mViewBinding.rvProduct, 2).performClick();
        assertEquals(Constant.product_instructions + "2", awaitStarted(H5Activity.class).getStringExtra("link"));
    }
}
