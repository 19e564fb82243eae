/*
 * Checks the IllegalArgumentException message each KValidate method gives, with and without an
 * argument name, and that valid values pass without throwing.
 */
package com.galtefen.noyau.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class KValidateTest {

	@Test
	public void checksThrowWithTheirMessageAndPassValidValues() {
		expect(() -> KValidate.notNull(null, "ctx"), "Arg 'ctx' must not be null.");
		expect(() -> KValidate.notNull(null), "Arg must not be null.");
		// A null string fails the null check before the empty check is reached.
		expect(() -> KValidate.notEmpty((String) null, "name"), "Arg 'name' must not be null.");
		// Whitespace alone counts as empty, yet " a " passes below.
		expect(() -> KValidate.notEmpty("   ", "name"), "Arg 'name' must not be empty.");
		// Without a name, the message drops the quoted part.
		expect(() -> KValidate.notEmpty(new Object[0]), "Arg must not be empty.");
		expect(() -> KValidate.notEmpty(Collections.emptyList(), "list"), "Arg 'list' must not be empty.");

		KValidate.notNull(new Object(), "ctx");
		KValidate.notEmpty(" a ", "name");
		KValidate.notEmpty(new Object[] { 1 });
		KValidate.notEmpty(List.of(1), "list");
	}

	private static void expect(Runnable check, String message) {
		try {
			check.run();
			// fail throws AssertionError, which the catch below does not take, so a check that
			// does not throw fails the test.
			fail("expected: " + message);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
