package nc79.version7d.triviabibliasocial;

import org.apache.http.NameValuePair;

public class dadosNet<ID, CodTop, Nome, Igreja, Pontos> implements NameValuePair {
	ID id;
	CodTop codTop;
	Nome nome;
	Igreja igreja;
	Pontos pontos;

	public dadosNet(ID id, CodTop codTop, Nome nome, Igreja igreja, Pontos pontos) {
		super();
		this.id = id;
		this.codTop = codTop;
		this.nome = nome;
		this.igreja = igreja;
		this.pontos = pontos;
	}

	public String getNome() {
		return nome.toString();
	}
	
	public String getCodTop() {
		return codTop.toString();
	}
	
	public String getIgreja() {
		return igreja.toString();
	}

	public String getPontos() {
		return pontos.toString();
	}
	
	public String getId() {
		return id.toString();
	}


	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getValue() {
		return null;
	}
	
}
