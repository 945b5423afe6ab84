/*
 * Checks that JSonParser treats a body that is not the server's JSON, here an HTML gateway page,
 * as invalid: the error message is the raw text, the favourite result is 0 and a people search is
 * empty. A well-formed JSON answer whose status is error is invalid too.
 */
package com.talnomex.conference.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSonParserTest {

	private final JSonParser parser = new JSonParser();

	@Test
	public void aBodyThatIsNotTheServersJsonIsAnErrorWithItsText() throws Exception {
		byte[] page = "<html>502 Bad Gateway</html>".getBytes("UTF-8");
		assertFalse(parser.isValid(page));
		assertEquals("<html>502 Bad Gateway</html>", parser.getError(page).getMessage());
		assertEquals(0, parser.getFavouriteResponse(page));
		assertTrue(parser.getPeopleSearch(page).isEmpty());
		assertFalse(parser.isValid("{\"status\":\"error\",\"message\":\"x\"}".getBytes("UTF-8")));
	}
}
