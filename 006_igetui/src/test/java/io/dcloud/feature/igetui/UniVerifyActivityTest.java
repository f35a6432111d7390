/*
 * Tests how UniVerifyActivity turns its univerifyStyle JSON into views. Each case opens the page
 * through OneTapHost's login with one style and inspects the laid-out widgets. The cases cover the
 * full-screen and float layouts, defaults for missing keys and fallbacks for bad colours, and how
 * the privacy terms are assembled from the carrier's name and the extra items.
 */
package io.dcloud.feature.igetui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.g.gysdk.GYManager;

import io.dcloud.WebviewActivity;
import io.dcloud.common.util.DensityUtils;
import io.dcloud.feature.oauth.univerify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniVerifyActivityTest extends OneTapHost {
    @Test
    public void theFullScreenPageIsStyledFromTheJson() throws Exception {
        // Full-screen mode puts a plain colour behind the page, hides "other login" when visible
        // is false, and shows one third-party row item per list entry.
        UniVerifyActivity page = open("{\"fullScreen\":true,\"backgroundColor\":\"#FF112233\",\"phoneNum\":{\"color\":\"#FF445566\"},"
                + "\"authButton\":{\"width\":\"200px\",\"title\":\"Go\"},\"otherLoginButton\":{\"visible\":false},"
                + "\"buttons\":{\"list\":[{\"iconPath\":\"a.png\"},{\"iconPath\":\"b.png\"}]}}");
        assertEquals(0xFF112233, ((ColorDrawable) page.findViewById(R.id.rl_page).getBackground()).getColor());
        assertEquals(0xFF445566, ((TextView) page.findViewById(R.id.tv_phone_number)).getCurrentTextColor());
        TextView login = page.findViewById(R.id.btn_login);
        assertEquals("Go", login.getText().toString());
        // "200px" is expected as dp2px of 200, so the number is taken as dp despite its suffix.
        assertEquals(DensityUtils.dp2px(page, 200), login.getLayoutParams().width);
        assertEquals(View.GONE, page.findViewById(R.id.tv_other_login).getVisibility());
        RelativeLayout.LayoutParams row = (RelativeLayout.LayoutParams) page.findViewById(R.id.fl_3rd_party_login).getLayoutParams();
        // The third-party row is laid out below the login button.
        assertEquals(R.id.btn_login, row.getRules()[RelativeLayout.BELOW]);
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.rv_3rd_party_login)).getAdapter().getItemCount());
    }

    @Test
    public void theFloatPageSitsAtTheBottomWithRoundedTopAndNoThirdPartyRow() throws Exception {
        UniVerifyActivity page = open("{\"backgroundColor\":\"#FF112233\"}");
        // Without fullScreen, the same colour arrives as a GradientDrawable, the window sits at
        // the bottom, and the layout has no third-party row.
        assertTrue(page.findViewById(R.id.rl_page).getBackground() instanceof GradientDrawable);
        assertEquals(Gravity.BOTTOM, page.getWindow().getAttributes().gravity);
        assertNull(page.findViewById(R.id.fl_3rd_party_login));
        assertTrue(((TextView) page.findViewById(R.id.tv_privacy_protocol)).getText().length() > 0);
    }

    @Test
    public void missingKeysTakeTheDefaultsAndBadColoursTheirFallback() throws Exception {
        UniVerifyActivity page = open("{\"phoneNum\":{\"color\":\"nope\"},\"slogan\":{\"color\":\"\"}}");
        // An unparsable phone colour falls back to 0xFF202020, while an empty slogan colour
        // becomes transparent.
        assertEquals(0xFF202020, ((TextView) page.findViewById(R.id.tv_phone_number)).getCurrentTextColor());
        assertEquals(Color.TRANSPARENT, ((TextView) page.findViewById(R.id.tv_slogan)).getCurrentTextColor());
        TextView login = page.findViewById(R.id.btn_login);
        assertEquals(host.getString(R.string.dcloud_feature_oauth_univerify_default_login_btn_text), login.getText().toString());
        // A missing auth button takes the default text and a width of 300 dp.
        assertEquals(DensityUtils.dp2px(page, 300), login.getLayoutParams().width);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_other_login).getVisibility());
        // The privacy box starts checked unless the style says otherwise.
        assertTrue(((CheckBox) page.findViewById(R.id.cb_privacy_protocol)).isChecked());
    }

    @Test
    public void theTermsShowOneOrTwoExtraItemsAndOnlyTheCarriersOtherwise() throws Exception {
        String a = "{\"title\":\"A\",\"url\":\"https://a\"}";
        String b = "{\"title\":\"B\",\"url\":\"https://b\"}";
        String and = host.getString(R.string.dcloud_feature_oauth_univerify_default_scheme_hint_solt_and);
        // Two valid items follow the carrier name as "、A" and then the "and" word before "B".
        TextView two = terms("[" + a + "," + b + "]");
        String carrier = GYManager.getInstance().getPreLoginResult().getPrivacyName();
        assertEquals("<" + carrier + "、A" + and + "B>", two.getText().toString());
        // Three items are too many, so only the carrier's terms are shown.
        assertEquals("<" + carrier + ">", terms("[" + a + "," + b + "," + a + "]").getText().toString());
        // An item without a url is dropped, leaving one item, which is joined with the "and" word
        // alone.
        TextView one = terms("[" + a + ",{\"title\":\"no url\"}]");
        assertEquals("<" + carrier + and + "A>", one.getText().toString());

        ClickableSpan[] links = ((Spanned) one.getText()).getSpans(0, one.length(), ClickableSpan.class);
        // Span 0 is the carrier's terms, so span 1 is item A; clicking it opens WebviewActivity
        // with A's url.
        links[1].onClick(one);
        android.content.Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("https://a", shown.getStringExtra("url"));
    }

    /** The page's terms for those items, between the prefix "<" and the suffix ">". */
    private TextView terms(String items) throws Exception {
        UniVerifyActivity page = open("{\"privacyTerms\":{\"prefix\":\"<\",\"suffix\":\">\",\"privacyItems\":" + items + "}}");
        return page.findViewById(R.id.tv_privacy_protocol);
    }
}
