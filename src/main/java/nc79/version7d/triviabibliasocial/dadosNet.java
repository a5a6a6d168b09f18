/*
 * One ranking entry from the server JSON, with id, CodTop, Nome, Igreja and Pontos kept as strings
 * and read by ArrayAdapterTOP.
 */
package nc79.version7d.triviabibliasocial;

import org.apache.http.NameValuePair;

public class dadosNet implements NameValuePair {
	String id;
	String codTop;
	String nome;
	String igreja;
	String pontos;

	public dadosNet(String id, String codTop, String nome, String igreja, String pontos) {
		super();
		this.id = id;
		this.codTop = codTop;
		this.nome = nome;
		this.igreja = igreja;
		this.pontos = pontos;
	}

	public String getNome() {
		return nome;
	}
	
	public String getCodTop() {
		return codTop;
	}
	
	public String getIgreja() {
		return igreja;
	}

	public String getPontos() {
		return pontos;
	}
	
	public String getId() {
		return id;
	}


	/**
	 * Both NameValuePair methods return null, so entries are read only through the getters above.
	 */
	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getValue() {
		return null;
	}
	
}
