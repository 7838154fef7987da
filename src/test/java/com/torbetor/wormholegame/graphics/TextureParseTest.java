/*
 * These tests check texture-atlas parsing. The raw sheet resource must list one SubTexture per
 * public Sheet field, with each region name at the index that field's int value gives. Loading the
 * textures twice must still leave one entry per region. Two inline atlases pin the quad geometry:
 * a region with no frame is centred at 400 pixels to a unit, and a region with frame attributes is
 * placed inside the larger frame.
 */
package com.torbetor.wormholegame.graphics;

import static org.junit.Assert.assertEquals;

import com.torbetor.wormholegame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * The texture atlas: its regions in Sheet order, and the two ways a region is placed.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureParseTest {

	/**
	 * Parses an inline atlas string with TextureParse as the SAX handler. Namespace awareness
	 * makes SAX fill in localName.
	 */
	private static TextureParse parse(String atlas) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		TextureParse parse = new TextureParse();
		factory.newSAXParser().parse(new ByteArrayInputStream(atlas.getBytes("UTF-8")), parse);
		return parse;
	}

	@Test
	public void atlasHoldsEverySheetRegionAtItsId() throws Exception {
		final List<String> names = new ArrayList<String>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.sheet),
				new DefaultHandler() {
					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes) {
						if (localName.equals("SubTexture")) {
							names.add(attributes.getValue("name"));
						}
					}
				});
		// Every public field of Sheet is read as a region id, so the field count must equal the
		// number of SubTexture elements.
		Field[] ids = Sheet.class.getFields();
		assertEquals(ids.length, names.size());
		for (Field id : ids) {
			// The field name, minus its last three characters and lowercased, must equal the
			// region name stored at the field's static int value.
			String name = id.getName().substring(0, id.getName().length() - 3).toLowerCase();
			assertEquals(name, names.get(id.getInt(null)));
		}

		TextureLoader.loadTextures(RuntimeEnvironment.getApplication());
		TextureLoader.loadTextures(RuntimeEnvironment.getApplication());
		// A second load, as on restore, replaces the list rather than adding to it.
		List<?> loaded = ReflectionHelpers.getStaticField(TextureLoader.class, "mTextures");
		assertEquals(ids.length, loaded.size());
	}

	@Test
	public void regionWithoutFrameIsCentredAndMapsIntoTheImage() throws Exception {
		Texture tex = parse("<TextureAtlas><SubTexture name=\"a\" x=\"512\" y=\"1024\" width=\"256\" height=\"512\"/></TextureAtlas>")
				.mTextures.get(0);
		// 400 pixels to a unit: the first corner sits at (-256/400, -512/400).
		assertEquals(-0.64f, tex.vertiesArray[0], 1e-6f);
		assertEquals(-1.28f, tex.vertiesArray[1], 1e-6f);
		// The region's atlas position becomes texture coordinates scaled into the image: x 512
		// gives 0.5 and y 1024 gives 0.75.
		assertEquals(0.5f, tex.textureArray[0], 1e-6f);
		assertEquals(0.75f, tex.textureArray[1], 1e-6f);
	}

	@Test
	public void regionWithFrameIsShiftedInsideIt() throws Exception {
		Texture tex = parse("<TextureAtlas><SubTexture name=\"a\" x=\"0\" y=\"0\" width=\"400\" height=\"400\""
				+ " frameX=\"0\" frameY=\"0\" frameWidth=\"600\" frameHeight=\"400\"/></TextureAtlas>").mTextures.get(0);
		// The 600x400 frame puts the corner at -600/400 = -1.5 and -400/400 = -1. A region centred
		// on itself, 400 wide, would put it at -1.
		assertEquals(-1.5f, tex.vertiesArray[0], 1e-6f);
		assertEquals(-1f, tex.vertiesArray[1], 1e-6f);
	}
}
