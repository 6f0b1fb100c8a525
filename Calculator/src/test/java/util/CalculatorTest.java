/*
 * Drives the calculator's window through its static fields: each test sets the input text, waits
 * for the event thread, then reads the decimal and hex outputs. Entries split on commas and
 * newlines produce one comma-separated decimal list. The hex field shows only the last value, as
 * in 0x1F+1 giving 0x20.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

public class CalculatorTest {

	/**
	 * The window is started once for the whole class, so every test shares the same input and
	 * output fields.
	 */
	@BeforeClass
	public static void start() {
		Calculator.main(new String[0]);
	}

	/**
	 * invokeAndWait with an empty task returns only after the events queued before it have run, so
	 * the listener's output is in place before any assertion reads it.
	 */
	private static void type(String text) throws Exception {
		Calculator.input.setText(text);
		// The text listener runs on the event thread: wait until it has.
		EventQueue.invokeAndWait(() -> {
		});
	}

	@Test
	public void evaluatesEntriesWithNamesAndHex() throws Exception {
		type("x=3, x*2\n0x1F+1");
		assertEquals("3.0, 6.0, 32.0", Calculator.outputDec.getText());
		assertEquals("0x20", Calculator.outputHex.getText());
	}

	@Test
	public void emptyAssignmentRemovesName() throws Exception {
		// After y= removes the name, the third entry fails to parse, yet the hex field still shows
		// 0x2 from the last value that was computed.
		type("y=2,y=,y");
		assertEquals("2.0, Unable to parse character 'y' at position 1 in expression 'y'", Calculator.outputDec.getText());
		assertEquals("0x2", Calculator.outputHex.getText());
	}

	@Test
	public void showsErrors() throws Exception {
		type("1+");
		assertEquals("Missing operand(s)", Calculator.outputDec.getText());
		type("=2");
		assertEquals("Invalid name: \"\"", Calculator.outputDec.getText());
		type(" ,\n");
		assertEquals("Expression is empty.", Calculator.outputDec.getText());
		assertEquals("", Calculator.outputHex.getText());
		type("-2.5");
		assertEquals("0xfffffffffffffffe-", Calculator.outputHex.getText());
	}

	@Test
	public void enterSubmitsEntries() throws Exception {
		type("2*3");
		// Clearing the output first proves that the Enter key, not the earlier typing, produced
		// 6.0, and the input text is left as it was.
		Calculator.outputDec.setText("");
		Calculator.input.dispatchEvent(new KeyEvent(Calculator.input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_ENTER, '\n'));
		assertEquals("6.0", Calculator.outputDec.getText());
		assertEquals("2*3", Calculator.input.getText());
	}
}
