package com.lanrovik.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for all tests, as main() does, in a home folder of its own, and drives
 * it the way a user does: menu items, mouse events sent to the real panels, keys, file choosers.
 * Sound is captured from the sound-card stand-in's sink.
 */
class appDriver {

	static javaMain app;
	static File home;

	static synchronized javaMain start() throws Exception {
		if(app == null) {
			home = Files.createTempDirectory("lanrovik").toFile();
			System.setProperty("user.home", home.getPath());
			javaMain.main(new String[0]);
			waitFor(() -> frame() != null && frame().isShowing(), 20000);
			app = edt(() -> find(frame(), keyBoard.class).parent);
		}
		return app;
	}

	/** The program's main window, found among the open windows. */
	static JFrame frame() {
		for(Window w : Window.getWindows()) {
			if(w instanceof JFrame && "lanroVik".equals(((JFrame) w).getTitle())) return (JFrame) w;
		}
		return null;
	}

	/** A fresh project, as File > Clear Project gives it, with the transport stopped. */
	static javaMain fresh() throws Exception {
		start();
		edt(() -> { if(!app.pause) app.changeTransportStatus(); });
		menu("Clear Project");
		edt(() -> {
			app.isRecordingArmed = false;
			app.setHome();
		});
		closeWindows();
		// a click on the empty arranger ends a rubber band left open by a click on the strip
		click(app.clippanel, 100, 300, 1, 1);
		return app;
	}

	static void edt(Runnable r) throws Exception {
		if(SwingUtilities.isEventDispatchThread()) r.run(); else SwingUtilities.invokeAndWait(r);
	}

	static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		edt(() -> { try { result.set(c.call()); } catch(Exception e) { throw new RuntimeException(e); } });
		return result.get();
	}

	static void waitFor(BooleanSupplier condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while(!condition.getAsBoolean()) {
			if(System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	static JMenuItem menuItem(String label) {
		for(int m=0;m<frame().getJMenuBar().getMenuCount();m++) {
			JMenu menu = frame().getJMenuBar().getMenu(m);
			for(int i=0;i<menu.getItemCount();i++) {
				if(menu.getItem(i) != null && label.equals(menu.getItem(i).getText())) return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	static void menu(String label) throws Exception {
		edt(() -> menuItem(label).doClick());
	}

	/** Chooses a menu item that opens a file chooser, and picks the file in it. */
	static void menu(String label, File file) throws Exception {
		SwingUtilities.invokeLater(() -> menuItem(label).doClick());
		waitFor(() -> find(JFileChooser.class) != null, 10000);
		edt(() -> {
			JFileChooser chooser = find(JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		edt(() -> { });
	}

	/** The first showing component of that class in any open window. */
	static <T> T find(Class<T> type) {
		for(Window w : Window.getWindows()) {
			if(w.isShowing()) {
				T t = find(w, type);
				if(t != null) return t;
			}
		}
		return null;
	}

	static <T> T find(Container c, Class<T> type) {
		for(Component child : c.getComponents()) {
			if(type.isInstance(child) && child.isShowing()) return type.cast(child);
			if(child instanceof Container) {
				T t = find((Container) child, type);
				if(t != null) return t;
			}
		}
		return null;
	}

	/** The open window of that title, other than the main window. */
	static JFrame window(String title) {
		for(Window w : Window.getWindows()) {
			if(w instanceof JFrame && w.isShowing() && title.equals(((JFrame) w).getTitle())) return (JFrame) w;
		}
		return null;
	}

	static void closeWindows() throws Exception {
		edt(() -> {
			for(Window w : Window.getWindows()) {
				if(w != frame() && w.isShowing()) w.dispose();
			}
		});
	}

	static void mouse(Component c, int id, int x, int y, int button, int clicks) throws Exception {
		int mask = button == 1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
		if(id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_RELEASED) mask = 0;
		int mods = mask;
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, clicks, false, button)));
	}

	/** Moves to the point and clicks there, once or twice. */
	static void click(Component c, int x, int y, int button, int clicks) throws Exception {
		mouse(c, MouseEvent.MOUSE_MOVED, x, y, 0, 0);
		for(int n=1;n<=clicks;n++) {
			mouse(c, MouseEvent.MOUSE_PRESSED, x, y, button, n);
			mouse(c, MouseEvent.MOUSE_RELEASED, x, y, button, n);
		}
	}

	/** Presses and drags from one point to another in steps, then releases. */
	static void drag(Component c, int x1, int y1, int x2, int y2) throws Exception {
		mouse(c, MouseEvent.MOUSE_MOVED, x1, y1, 0, 0);
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, 1, 1);
		for(int s=1;s<=10;s++) {
			mouse(c, MouseEvent.MOUSE_DRAGGED, x1+(x2-x1)*s/10, y1+(y2-y1)*s/10, 1, 0);
		}
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 1, 1);
	}

	/** Presses and releases a key in the main window. */
	static void key(int code, int modifiers) throws Exception {
		Component c = app.clippanel;
		edt(() -> {
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
			c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/** Lets the self-repainting panels catch up with a change. */
	static void settle() throws Exception {
		Thread.sleep(300);
		edt(() -> { });
	}

	/**
	 * Adds a MIDI track through the Insert menu, loads the stand-in instrument on it as the plugin
	 * window does, and fills a clip of one bar with notes {pitch, start, length}.
	 */
	static int midiTrack(String plugin, int[][] notes) throws Exception {
		menu("Midi Track");
		int ch = app.max_channels;
		plugin(plugin);
		edt(() -> {
			app.channel_selected = ch;
			app.utilityprocs.loadVSTPlugin(plugin, ch, false, false);
			app.utilityprocs.setClipData(false, ch, 0, app.clock, "midi", null);
			for(int[] n : notes) app.utilityprocs.setNoteDataOn(false, false, ch, n[0], n[1], n[2], 100, 0, 0, 0);
		});
		settle();
		return ch;
	}

	/** Clicks a control of the track strip, dx pixels into the strip and row pixels below the track's top. */
	static void strip(int track, int dx, int row, int button) throws Exception {
		strip(track, dx, row, button, 1);
	}

	static void strip(int track, int dx, int row, int button, int clicks) throws Exception {
		int x = app.clipTWidth - app.panelWidth + dx + 3;
		int y = (int)(app.rulerHeight + app.trackprops[track][0]*app.clip_scaleY) + row + 4;
		click(app.clippanel, x, y, button, clicks);
	}

	/** Presses one of the buttons of the dialog that is open. */
	static void answer(String button) throws Exception {
		waitFor(() -> find(javax.swing.JOptionPane.class) != null, 10000);
		edt(() -> {
			for(javax.swing.JButton b : all(find(javax.swing.JOptionPane.class), javax.swing.JButton.class)) {
				if(b.getText().equals(button)) b.doClick();
			}
		});
		edt(() -> { });
	}

	static <T> java.util.List<T> all(Container c, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		for(Component child : c.getComponents()) {
			if(type.isInstance(child)) found.add(type.cast(child));
			if(child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** Writes a stereo 44.1 kHz 16 bit WAV holding a sine of that frequency. */
	static File wav(String name, double freq, double seconds) throws Exception {
		File f = new File(home, name);
		int frames = (int)(44100*seconds);
		byte[] data = new byte[frames*4];
		for(int s=0;s<frames;s++) {
			short v = (short)(10000*Math.sin(2*Math.PI*freq*s/44100));
			for(int ch=0;ch<2;ch++) {
				data[s*4+ch*2] = (byte) v;
				data[s*4+ch*2+1] = (byte)(v >> 8);
			}
		}
		javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(44100, 16, 2, true, false);
		javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(data), format, frames),
				javax.sound.sampled.AudioFileFormat.Type.WAVE, f);
		return f;
	}

	/** The left channel of a 16 bit stereo WAV, as samples from -1 to 1. */
	static float[] left(File wav) throws Exception {
		javax.sound.sampled.AudioInputStream in = javax.sound.sampled.AudioSystem.getAudioInputStream(wav);
		boolean big = in.getFormat().isBigEndian();
		byte[] data = in.readAllBytes();
		float[] left = new float[data.length/4];
		for(int s=0;s<left.length;s++) left[s] = (short)((data[s*4 + (big ? 0 : 1)] << 8) | (data[s*4 + (big ? 1 : 0)] & 0xff)) / 32768f;
		return left;
	}

	/** Creates a project through File > New Project. */
	static File newProject(String name) throws Exception {
		menu("New Project");
		JFrame w = window("New Project");
		newProjectPanel panel = find(w, newProjectPanel.class);
		edt(() -> panel.projectname.setText(name));
		close(w);
		closeWindows();
		return new File(app.projectdirectory, name);
	}

	/** Closes a window as its close box does. */
	static void close(Window w) throws Exception {
		edt(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
	}

	/** Holds Ctrl down, or lets it go. */
	static void ctrl(boolean down) throws Exception {
		Component c = app.clippanel;
		int id = down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED;
		int mods = down ? KeyEvent.CTRL_DOWN_MASK : 0;
		edt(() -> c.dispatchEvent(new KeyEvent(c, id, 0, mods, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED)));
	}

	/** The visible notes of a track, as pitches. */
	static java.util.List<Integer> notes(int channel) {
		java.util.List<Integer> pitches = new java.util.ArrayList<Integer>();
		for(int id=0;id<=app.max_noteid;id++) {
			com.lanrovik.data.noteData n = (com.lanrovik.data.noteData) app.notedata.get(id);
			if(n.isVisible && n.channel == channel) pitches.add(n.pitch);
		}
		return pitches;
	}

	/** The visible clips of a track. */
	static java.util.List<com.lanrovik.data.clipData> clips(int channel) {
		java.util.List<com.lanrovik.data.clipData> found = new java.util.ArrayList<com.lanrovik.data.clipData>();
		for(int id=0;id<=app.max_clipid;id++) {
			com.lanrovik.data.clipData c = (com.lanrovik.data.clipData) app.clipdata.get(id);
			if(c.isVisible && c.channel == channel) found.add(c);
		}
		return found;
	}

	/** Presses a key of the on-screen keyboard for a while and returns what is heard meanwhile. */
	static float[] playKey(int note) throws Exception {
		keyBoard.Key key = null;
		for(Object k : keyBoard.keys) if(((keyBoard.Key) k).kNum == note) key = (keyBoard.Key) k;
		int x = key.x + key.width/2, y = key.y + key.height - 3;
		mouse(app.keyboard, MouseEvent.MOUSE_PRESSED, x, y, 1, 1);
		float[] heard = listen(800);
		mouse(app.keyboard, MouseEvent.MOUSE_RELEASED, x, y, 1, 1);
		return heard;
	}

	/** An empty file named <name>.dll in the plugin folder loads as the stand-in plugin. */
	static void plugin(String name) throws Exception {
		new File(app.plugindirectory).mkdirs();
		new File(app.plugindirectory + name + ".dll").createNewFile();
	}

	/** What the sound card plays for that long, left channel, as samples from -1 to 1. */
	static float[] listen(long ms) throws Exception {
		Process p = new ProcessBuilder("parec", "-d", "soundcard_stub.monitor", "--raw", "--latency-msec=20",
				"--format=s16le", "--rate=44100", "--channels=2").start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		Thread reader = new Thread(() -> {
			byte[] b = new byte[4096];
			try { for(int n; (n = in.read(b)) > 0; ) out.write(b, 0, n); } catch(Exception e) { }
		});
		reader.start();
		// the capture counts from its first block
		waitFor(() -> out.size() > 0, 5000);
		Thread.sleep(ms);
		p.destroy();
		reader.join(2000);
		byte[] raw = out.toByteArray();
		float[] left = new float[raw.length/4];
		for(int s=0;s<left.length;s++) left[s] = (short)((raw[s*4] & 0xff) | (raw[s*4+1] << 8)) / 32768f;
		return left;
	}

	/** The strength of one frequency in the samples (the Goertzel filter), about the amplitude of a sine of it. */
	static double tone(float[] samples, double freq, int from, int to) {
		double k = 2*Math.cos(2*Math.PI*freq/44100), s1 = 0, s2 = 0;
		for(int i=from;i<to;i++) {
			double s0 = samples[i] + k*s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		double power = s1*s1 + s2*s2 - k*s1*s2;
		return 2*Math.sqrt(power)/(to-from);
	}

	static double tone(float[] samples, double freq) {
		return tone(samples, freq, 0, samples.length);
	}

	/** The tone is heard in some quarter second of the samples. */
	static void sounds(float[] samples, double freq) {
		double t = 0;
		for(int from=0;from+11025<=samples.length;from+=2205) t = Math.max(t, tone(samples, freq, from, from+11025));
		org.junit.jupiter.api.Assertions.assertTrue(t > 0.02, freq + " Hz heard: " + t);
	}

	static void silent(float[] samples, double freq) {
		double t = tone(samples, freq);
		org.junit.jupiter.api.Assertions.assertTrue(t < 0.005, freq + " Hz silent: " + t);
	}
}
