/*
 * Walks the navigation screens the way a user would, with the SiteTest helpers fix, show, next and
 * text. The first test searches for a place, picks a result, moves between route cards by marker
 * and then favourites and guides to it. The second opens routes from the nearby list and from
 * saved home and saved places. The route screen's voice is one per process, so it is destroyed
 * before a new route screen is shown.
 */
package com.syrovel.chevy.site;

import static com.syrovel.chevy.site.SiteTest.fix;
import static com.syrovel.chevy.site.SiteTest.next;
import static com.syrovel.chevy.site.SiteTest.show;
import static com.syrovel.chevy.site.SiteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.mode.PoiMode;
import com.syrovel.chevy.t.site.NaviIndexT;
import com.syrovel.chevy.t.site.navi.NaviAimInputResultT;
import com.syrovel.chevy.t.site.navi.NaviAimInputT;
import com.syrovel.chevy.t.site.navi.NaviLocalT;
import com.syrovel.chevy.t.site.navi.NaviStartT;
import com.syrovel.chevy.t.site.navi.NaviT;
import com.syrovel.chevy.t.site.navi.NaviUsedT;
import com.syrovel.chevy.t.site.navi.PlaceLT;
import com.syrovel.chevy.t.site.navi.TTSController;
import com.syrovel.chevy.util.DeviceInfo;

import stubs.server.BackendStub;
import stubs.server.Host;

/** Finding a destination, its route card and the guidance. */
@RunWith(RobolectricTestRunner.class)
public class NaviTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	@Test
	public void searchedPlaceOpensOnItsCardAndIsGuidedTo() {
		Application app = RuntimeEnvironment.getApplication();
		fix(31.2304, 121.4737, "上海");
		NaviIndexT index = show(NaviIndexT.class, new Intent(app, NaviIndexT.class));
		index.findViewById(R.id.navi_index_local_txt).performClick();
		NaviLocalT local = show(NaviLocalT.class, next(index, NaviLocalT.class));
		local.findViewById(R.id.navi_aim_input_txt).performClick();
		NaviAimInputT input = show(NaviAimInputT.class, next(local, NaviAimInputT.class));
		((EditText) input.findViewById(R.id.navi_search_edittext)).setText("停车场");
		input.findViewById(R.id.navi_search_txt).performClick();
		Host.idle(300);
		NaviAimInputResultT results = show(NaviAimInputResultT.class, next(input, NaviAimInputResultT.class));
		assertTrue(Host.texts(results.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("人民广场地下停车场", "静安寺停车场")));
		((ListView) results.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		Intent route = next(results, NaviStartT.class);
		assertEquals(1, route.getIntExtra("position", 0));

		// the card of the row tapped shows first; a marker tapped brings its card
		TTSController.getInstance(app).destroy(); // the voice a route screen of an earlier test left (one per process)
		NaviStartT start = show(NaviStartT.class, route);
		int width = DeviceInfo.getScreenWidth(start);
		HorizontalScrollView cards = (HorizontalScrollView) start.findViewById(R.id.navi_start_horizontal_scrollview);
		// Each card is one screen wide, so card n starts at scrollX n times the width. The tapped
		// row 1 starts at exactly one width.
		assertEquals(width, cards.getScrollX());
		assertEquals("停车场", text(start, R.id.navi_start_key_word_txt));
		// The marker listener is called directly with a marker that carries only a title. The
		// scroll checks show the title picks the card: the first title scrolls to 0, the second to
		// one width.
		start.onMarkerClick(new Marker(null, new MarkerOptions().title("人民广场地下停车场")));
		frame(cards);
		assertEquals(0, cards.getScrollX());
		start.onMarkerClick(new Marker(null, new MarkerOptions().title("静安寺停车场")));
		frame(cards);
		assertEquals(width, cards.getScrollX());

		// Child 1 is the card of the tapped place. Its poi id comes from the same index of the
		// datas extra.
		View card = ((ViewGroup) start.findViewById(R.id.navi_start_horizontal_scrollview_layout)).getChildAt(1);
		String id = ((List<PoiItem>) route.getSerializableExtra("datas")).get(1).getPoiId();
		card.findViewById(R.id.poi_fav_layout).performClick();
		assertTrue(AppService.poiIsFav(id));
		card.findViewById(R.id.poi_navi_layout).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		// This popup button opens the guidance screen, and 500 ms lets the route be computed.
		pop.getContentView().findViewById(R.id.btn_navi_gaode).performClick();
		Host.idle(500);
		NaviT navi = show(NaviT.class, next(start, NaviT.class));
		String guide = text(navi, R.id.navi_guide_txt);
		assertTrue(guide, guide.length() > 0);
		// The guide shown must be the last text spoken, so the screen and the voice agree.
		assertEquals(guide, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	/** The frame drawn once the scroll's time is over (the host draws no frames of its own). */
	private static void frame(View view) {
		Host.idle(1000);
		view.computeScroll();
	}

	@Test
	public void nearbyAndSavedPlacesOpenTheirRoute() {
		Application app = RuntimeEnvironment.getApplication();
		fix(31.2304, 121.4737, "上海");
		NaviLocalT local = show(NaviLocalT.class, new Intent(app, NaviLocalT.class));
		local.findViewById(R.id.navi_gas_img).performClick();
		PlaceLT place = show(PlaceLT.class, next(local, PlaceLT.class));
		// Two gas stations are found; the count and the type label are in separate views.
		assertEquals("2", text(place, R.id.place_count_txt));
		assertEquals("处加油站", text(place, R.id.place_type_txt));
		((ListView) place.findViewById(R.id.listview)).performItemClick(null, 1, 0);
		Intent route = next(place, NaviStartT.class);
		assertEquals("加油站", route.getStringExtra("keyword"));
		assertEquals(1, route.getIntExtra("position", 0));

		// nothing saved: home and the saved list ask for a destination
		local.findViewById(R.id.navi_home_txt).performClick();
		assertEquals(1, next(local, NaviAimInputT.class).getIntExtra("feature", -1));
		local.findViewById(R.id.navi_common_txt).performClick();
		assertEquals(0, next(local, NaviAimInputT.class).getIntExtra("feature", -1));

		// as the route card saves home (feature 1) and a place (feature 0)
		AppService.poiFavOrCancel(new PoiMode("SH013", "徐家汇商城", "徐汇区肇嘉浜路1111号", 31.19483, 121.43746, 1));
		AppService.poiFavOrCancel(new PoiMode("SH009", "东方明珠", "浦东新区世纪大道1号", 31.23969, 121.49974, 0));
		local.findViewById(R.id.navi_home_txt).performClick();
		Intent home = next(local, NaviStartT.class);
		assertEquals(1, home.getIntExtra("feature", -1));
		assertEquals("徐家汇商城", ((List<PoiItem>) home.getSerializableExtra("datas")).get(0).getTitle());
		local.findViewById(R.id.navi_common_txt).performClick();
		NaviUsedT used = show(NaviUsedT.class, next(local, NaviUsedT.class));
		// Rows are built straight from the adapter rather than taken from the list's children,
		// since not every row need be laid out. The header list's positions include its headers,
		// so the row is found by its name.
		ListView list = (ListView) used.findViewById(R.id.header_listview);
		ListAdapter rows = list.getAdapter();
		View tower = null;
		for (int i = 0; i < rows.getCount() && tower == null; i++) {
			View row = rows.getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.name_txt);
			if (name != null && "东方明珠".equals(name.getText().toString())) {
				tower = row;
			}
		}
		// The row's own click listener, set when the adapter builds it, opens the route. No
		// ListView item click is involved.
		tower.performClick();
		Intent saved = next(used, NaviStartT.class);
		assertEquals("东方明珠", ((List<PoiItem>) saved.getSerializableExtra("datas")).get(0).getTitle());
	}
}
