/*
 * Checks the menu's start-up: fonts on its buttons, the first run building each category's
 * question list from the database and saving it, a later start restoring from the preferences, and
 * the exit button.
 */
package nc79.version7d.triviabibliasocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends Jogos {

	@Test
	public void primeiroInicioContaAsPerguntasESegundoRestaura() throws Exception {
		ActivityMenu menu = abreApp();
		// Each of the four menu buttons uses the JotiOne font from the assets.
		for (int id : new int[] {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4}) {
			Button bt = menu.findViewById(id);
			assertEquals("fonts/JotiOne-Regular.ttf",
					shadowOf(bt.getTypeface()).getFontDescription().getFamilyName());
		}
		List<ArrayList<Integer>> listas = List.of(Globais.pergCat0, Globais.pergCat1,
				Globais.pergCat2, Globais.pergCat3, Globais.pergCat4);
		// Each category counts 3 questions, and its list is some order of 0, 1 and 2, saved in
		// that order with a trailing comma.
		for (int c = 0; c < 5; c++) {
			assertEquals(3, Globais.NumPergT[c]);
			List<Integer> ordenada = new ArrayList<>(listas.get(c));
			Collections.sort(ordenada);
			assertEquals(List.of(0, 1, 2), ordenada);
			assertEquals(listas.get(c).get(0) + "," + listas.get(c).get(1) + ","
					+ listas.get(c).get(2) + ",", prefs().getString("pergCat" + c, null));
		}
		assertEquals("3,3,3,3,3,", prefs().getString("NumPergT", null));

		// A later start restores from the preferences, not the database.
		prefs().edit().putString("NumPergT", "3,3,3,3,2,").putString("pergCat4", "1,0,")
				.putString("PergCerta", "0,0,0,0,1,").commit();
		// Zeroes the counts so that a value of 2 can only come from the restored preferences.
		Globais.NumPergT = new int[5];
		abreApp();
		assertEquals(2, Globais.NumPergT[4]);
		assertEquals(1, Globais.PergCerta[4]);
		// From the stored "1,0," the test expects the list to hold only question 1.
		assertEquals(List.of(1), Globais.pergCat4);
	}

	@Test
	public void sairFechaOMenuEMataOProcesso() throws Exception {
		ActivityMenu menu = abreApp();
		clica(menu, R.id.bt4);
		assertTrue(menu.isFinishing());
		// The exit button finishes the menu and also kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
