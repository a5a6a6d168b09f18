#!/usr/bin/env python3
"""Stand-in for the game's server (TTS_NET), which can't be had here and is not rebuilt.

It answers the app's four requests from its question bank perguntas.json, beside this file, and
from the scores that it keeps in memory. It listens on 127.0.0.1, port 80 unless one is given:
    python3 stubs/trivia-server/server.py [port]
"""
import json
import os
import sys
import uuid
from http.server import BaseHTTPRequestHandler, HTTPServer

CATS = ["AT", "NT", "PG", "PF", "PS"]
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "perguntas.json"), encoding="utf-8") as f:
    BANK = json.load(f)
SCORES = []


def novas(header):
    """The bank's questions past the count that the app says it has, in each category."""
    tam = json.loads(header or "{}")
    out = []
    for cat in CATS:
        out += [q for q in BANK if q["Cat"] == cat][int(tam.get("Tam" + cat, 0)):]
    return out


def partilha(body):
    dados = json.loads(body or "{}")
    nome = dados.get("Nome") or ""
    if not nome.strip():
        return [{"estado": "ERRO", "CodTop": ""}]
    entry = next((s for s in SCORES if dados.get("CodTop") and s["CodTop"] == dados["CodTop"]), None)
    estado = "ATUALIZADO"
    if entry is None:
        entry = {"id": len(SCORES) + 1, "CodTop": uuid.uuid4().hex[:10]}
        SCORES.append(entry)
        estado = "NOVO"
    entry.update(Nome=nome, Igreja=dados.get("Igreja") or "", Pontos=str(int(dados.get("Pontos") or 0)))
    return [{"estado": estado, "CodTop": entry["CodTop"]}]


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        page = self.path.rsplit("/", 1)[-1]
        try:
            if page == "TTS_Json.php":
                answer = sorted(SCORES, key=lambda s: -int(s["Pontos"]))[:100]
            elif page == "TTS_gp.php":
                answer = partilha(body)
            elif page == "TTS_AtualizaCheck.php":
                answer = [{"estado": "DESATUALIZADO" if novas(self.headers.get("json")) else "ATUALIZADO"}]
            elif page == "TTS_Atualiza.php":
                answer = novas(self.headers.get("json"))
            else:
                self.send_error(404)
                return
        except (ValueError, AttributeError):
            self.send_error(400)
            return
        data = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
