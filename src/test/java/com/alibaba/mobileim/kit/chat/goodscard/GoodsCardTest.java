/*
 * Runs the goods-card classes against CommodityStandIn, which setUp starts and tearDown stops,
 * with items stored through putItem. GoodsInfoTask is driven by calling fetchGoods and then
 * deliverResult on the test thread. That order fills the given map and calls the listener without
 * any background thread. GoodsCardLoader is driven the same way through fetchBitmap and
 * onBitmapLoaded, which draws a card for an item link and keeps it in a MemoryUtil.
 */
package com.alibaba.mobileim.kit.chat.goodscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.gingko.model.item.ItemInfo;
import com.alibaba.mobileim.utility.MemoryUtil;
import com.dramedor.standin.goods.CommodityStandIn;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat's goods cards against the commodity-info stand-in: the goods info of an item id is
 * fetched (the item link the kit builds matches its item rule), parsed and cached; an item link in
 * a message becomes a drawn card with the item's picture; an item the service does not know gives
 * none.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsCardTest {

	private CommodityStandIn shop;

	@Before
	public void setUp() throws Exception {
		ChannelConfig.setContext(RuntimeEnvironment.getApplication());
		shop = new CommodityStandIn().start();
	}

	@After
	public void tearDown() {
		shop.stop();
	}

	@Test
	public void itemIdIsFetchedParsedAndCached() {
		// Arguments in order: item id, subtitle, stock, sale price, discount price, original
		// price, quantity and picture bytes, as the getters below check.
		shop.putItem("42", "Blue kettle", 1, "88.00", "120.00", "10.00", 7, new byte[] { 1, 2, 3 });
		Map<String, ItemInfo> cache = new HashMap<String, ItemInfo>();
		final ItemInfo[] heard = new ItemInfo[1];
		GoodsInfoTask task = new GoodsInfoTask(cache, new GoodsInfoTask.GoodsInfoListener() {
			public void onGoodsInfo(ItemInfo data) {
				heard[0] = data;
			}
		});

		// Called directly, then passed to deliverResult, so the whole fetch runs on the test
		// thread; after both, the map and the listener hold the same object.
		ItemInfo item = task.fetchGoods("42");
		task.deliverResult(item);

		assertEquals("42", item.getItemId());
		assertEquals("Blue kettle", item.getSubtitle());
		assertEquals(1, item.getStock());
		assertEquals("88.00", item.getSalePrice());
		assertEquals("120.00", item.getDiscountPrice());
		assertEquals("10.00", item.getOriginalPrice());
		assertEquals(7, item.getQuantity());
		// The image URL is the server's base URL plus pic/ and the item id.
		assertEquals(shop.getBaseUrl() + "pic/42", item.getImageUrl());
		assertSame(item, cache.get("42"));
		assertSame(item, heard[0]);
	}

	@Test
	public void itemLinkBecomesACard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A real 40 by 40 blue PNG, so the picture served for the item decodes.
		Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		shop.putItem("44", "Red cup", 1, "9.50", "12.00", "0.00", 3, png.toByteArray());
		MemoryUtil cards = MemoryUtil.getInstance(44);
		final Bitmap[] heard = new Bitmap[1];
		GoodsCardLoader loader = new GoodsCardLoader(cards, new GoodsCardLoader.LoadCallback() {
			public void onLoaded(Bitmap bitmap) {
				heard[0] = bitmap;
			}
		}, RuntimeEnvironment.getApplication());

		// The id=44 in the link matches the item stored under "44".
		String link = "http://detail.taobao.com/item.htm?id=44";
		Bitmap card = loader.fetchBitmap(link);
		loader.onBitmapLoaded(card);

		float density = Resources.getSystem().getDisplayMetrics().density;
		// The card measures 170 by 120 dp, so at density 1.0 it is 170 by 120 pixels and at 2.0 it
		// is 340 by 240.
		assertEquals((int) (170 * density), card.getWidth());
		assertEquals((int) (120 * density), card.getHeight());
		assertSame(card, heard[0]);
		// The card is cached under the link it was made from.
		assertSame(card, cards.getBitmap(link));
	}

	@Test
	public void unknownItemGivesNone() {
		Map<String, ItemInfo> cache = new HashMap<String, ItemInfo>();
		// A null listener: item 43 was never stored, so fetchGoods returns null and deliverResult
		// must take that null without a listener and leave the map empty.
		GoodsInfoTask task = new GoodsInfoTask(cache, null);
		ItemInfo item = task.fetchGoods("43");
		task.deliverResult(item);
		assertNull(item);
		assertEquals(0, cache.size());
	}
}
