/*
 * Static fields shared by every screen of the app instead of passing values between them. The
 * five-entry arrays are indexed by category in the order of Cat. ActivityTOP sums PergCerta and
 * PergErradas to score, fills Nome, Igreja, Pontos and CodTop for sharing, and uses Lista to mark
 * its screen as active.
 */
package nc79.version7d.triviabibliasocial;

import java.util.ArrayList;
import java.util.List;

public class Globais {

    static String[] Cat = {"Antigo Testamento", "Novo Testamento",
            "Perguntas Gerais", "Profecia", "Personagens"};
    /**
     * Parallel to Cat: the same index names the same category in both arrays.
     */
    static String[] Catp = {"AT", "NT", "PG", "PF", "PS"};
    /**
     * Each array holds one counter per category, so all of them must keep five entries to match
     * Cat and the sums in ActivityTOP.
     */
    static int[] PergErradas = {0, 0, 0, 0, 0};
    static int[] PergCerta = {0, 0, 0, 0, 0};
    static int[] NumPergT = {0, 0, 0, 0, 0};

    static boolean BD_Pronta = false;
    static boolean PalcoMontado = false;
    static int PergAtual = 0;
    static int Categoria;
    static int contPergAtual = -1;
    static boolean proxPerg = false;
    static boolean Jogando = false;
    static boolean Atualizado;
    static boolean respondido = false;
    static boolean cancelado = false;
    static boolean Inflated = false;
    static boolean Som = true;
    static boolean varIniciais = true;

    /**
     * Null until read from the preferences or assigned by the server in ActivityTOP.postData.
     */
    static String CodTop = null;
    static String Nome = null;
    static String Igreja = null;
    static String Pontos = null;
    static boolean Lista = false;

    //LISTA PARA GUARDAR TODAS AS PERGUNTAS DO BD
    static List<dados> valBD;

    //LISTAS PARA GUARDAR A CADA CATEGORIA AS PERGUNTAS JA RESPONDIDAS
    static ArrayList<Integer> pergCat0;
    static ArrayList<Integer> pergCat1;
    static ArrayList<Integer> pergCat2;
    static ArrayList<Integer> pergCat3;
    static ArrayList<Integer> pergCat4;

    static boolean Opcoes = false;

}
