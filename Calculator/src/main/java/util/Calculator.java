/*
 * A small AWT calculator window in which each change to the text area, each Enter press without
 * Shift and each focus loss re-runs evaluate. evaluate splits the input into entries and lets
 * "name = expr" entries define constants for later entries. It rewrites hex literals to decimal,
 * evaluates each entry with exp4j, and writes all results or error messages to the decimal field,
 * while the hex field shows the last successful value. The three static fields are set up by main
 * before the window is shown and are shared by every listener.
 */
package util;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EmptyStackException;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

public class Calculator {
	public static final String TEXT_SUBMIT = "text-submit";
	public static final String INSERT_BREAK = "insert-break";
	static TextArea input;
	static TextField outputDec;
	static TextField outputHex;

	public static void main(String[] args) {
		Frame f = new Frame("Calc");
		f.setIconImage(new ImageIcon(ClassLoader.getSystemResource("icon.png")).getImage());
		f.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				// Disposing the frame fires windowClosed, which ends the process.
				f.dispose();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				System.out.println("System exit");
				System.exit(0);
			}
		});

		Panel p = new Panel();
		p.setLayout(new GridBagLayout());

		input = new TextArea(9, 64);
		// The dispatcher sees key events for the whole application: Escape exits on any event
		// type, and Enter without Shift is consumed on press so the text area gets no newline.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
			
			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					System.exit(0);
					return true;
				} else if (e.getKeyCode() == KeyEvent.VK_ENTER && !e.isShiftDown() && e.getID() == KeyEvent.KEY_PRESSED) {
					// On enter key press and not holding shift
					submit();
					return true;
				} else {
					// Default event handling
					return false;
				}
			}
		});

		input.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent event) {
				submit();
			}
		});

		input.addTextListener(new TextListener() {
			@Override
			public void textValueChanged(TextEvent e) {
				evaluate();
			}
		});

		outputDec = new TextField(44);
		outputDec.setEditable(false);

		outputHex = new TextField(20);
		outputHex.setEditable(false);

		// Row 0 holds the input spanning both columns; row 1 puts the decimal and hex fields side
		// by side, all stretching with the window.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = c.weighty = 1;
		c.gridwidth = 2;
		c.gridy = 0;
		p.add(input, c);
		c.gridwidth = 1;
		c.gridy = 1;

		c.gridx = 0;
		p.add(outputDec, c);
		c.gridx = 1;
		p.add(outputHex, c);
		c.gridx = 0;

		f.add(p);

		f.pack();
		f.setLocationRelativeTo(null);
		f.setVisible(true);
	}

	protected static void submit() {
		evaluate();
	}

	protected static void evaluate() {
		// Only a successful calculation assigns this, so if the final entry fails, the hex field
		// still shows an earlier success.
		Double result = null;
		// Insertion-ordered map seeded with pi and e; assignments may overwrite or remove them.
		LinkedHashMap<String, Double> constants = new LinkedHashMap<>();
		constants.put("pi", Math.PI);
		constants.put("e", Math.E);

		String preexp = input.getText();
		preexp = preexp.replaceAll("\r", "");
		// For example, "a=2, a*3" yields the entries "a=2" and " a*3", which are shown as "2.0,
		// 6.0".
		String[] exprs = preexp.split("\n|,");
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		nextExpr: for (String expr : exprs) {
			try {
				String constantName = null;
				// The entry is split only at its first '=', and the left side must form a Java
				// identifier.
				int eqP = expr.indexOf('=');
				if (eqP >= 0) {
					constantName = expr.substring(0, eqP).trim();
					if (constantName.isEmpty()) {
						throw new IllegalArgumentException("Invalid name: \"" + constantName + '"');
					} else if (!Character.isJavaIdentifierStart(constantName.charAt(0))) {
						throw new IllegalArgumentException("Invalid name: \"" + constantName + '"');
					} else {
						for (int i = 1; i < constantName.length(); i++) {
							if (!Character.isJavaIdentifierPart(constantName.charAt(i))) {
								throw new IllegalArgumentException("Invalid name: \"" + constantName + '"');
							}
						}
					}
					expr = expr.substring(eqP + 1);
				}
				expr = expr.trim();
				// "x =" with an empty right side removes x and adds no output, and blank entries
				// are skipped.
				if (expr.isEmpty()) {
					if (constantName != null) {
						constants.remove(constantName);
					}
					continue nextExpr;
				}
				//Handle hex
				{
					StringBuilder expr2 = new StringBuilder();
					Pattern p = Pattern.compile("0[xX][A-Fa-f0-9]+");
					Matcher m = p.matcher(expr);
					int last = 0;
					while (m.find()) {
						expr2.append(expr.substring(last, m.start()));
						// Hex literals are rewritten to decimal before parsing, e.g. "0x1F+1"
						// becomes "31+1"; a literal above 0x7FFFFFFFFFFFFFFF overflows long and the
						// message is shown as this entry's result.
						expr2.append(Long.parseLong(expr.substring(m.start() + 2, m.end()), 16));
						last = m.end();
					}
					expr2.append(expr.substring(last, expr.length()));
					expr = expr2.toString();

				}

				// The separator is added before evaluating, so an error message is comma-separated
				// too.
				if (!first) {
					sb.append(", ");
				}
				Calculable c = new ExpressionBuilder(expr).withVariables(constants).build();
				result = c.calculate();
				sb.append(String.valueOf(result));
				first = false;
				if (constantName != null) {
					constants.put(constantName, result);
				}
			} catch (EmptyStackException e1) {
				sb.append("Missing operand(s)");
				first = false;
			} catch (Exception e1) {
				sb.append(e1.getMessage());
				first = false;
			}
		}

		// If first is still true, no entry produced any output.
		if (first) {
			sb.append("Expression is empty.");
		}
		outputDec.setText(sb.toString());

		if (result != null) {
			// The cast truncates toward zero, so 2.5 gives "0x2+", and -2.5 gives integral -2 and
			// remainder -0.5, shown as "0xfffffffffffffffe-".
			long integral = (long) ((double) result);
			double remainder = result % 1;
			String remStr = remainder == 0 ? "" : remainder > 0 ? "+" : "-";
			outputHex.setText("0x" + Long.toHexString(integral) + remStr);
		} else {
			outputHex.setText("");
		}
	}
}
