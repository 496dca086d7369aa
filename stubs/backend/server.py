#!/usr/bin/env python3
# Stand-in for the app's backend, the API at http://www.service.example/freeapi/ (SearchApi).
# The app reaches it as its HTTP proxy (http.proxyHost / http.proxyPort pointing here), so
# requests arrive with absolute URIs (GET http://www.service.example/freeapi/search?... HTTP/1.1).
# It answers:
#   /freeapi/getSwitcs          the switches, {"media_type": 1} (the online tip shows)
#   /freeapi/search?search=KW   the catalog.json songs whose title or author holds KW
#   /files/NAME                 the audio and cover files those songs point at (files/)
# JSON answers go out in the transport encoding that the app's ResponseDecryptor reverses.
# Standard library only. Usage: python3 stubs/backend/server.py [port]   (default 8765)
import base64
import json
import os
import random
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "catalog.json"), encoding="utf-8") as catalog_file:
    CATALOG = json.load(catalog_file)
TYPES = {".wav": "audio/x-wav", ".png": "image/png"}


def encode(data):
    """Base64 of a key byte followed by every UTF-8 byte shifted up by the key."""
    key = random.randint(1, 255)
    plain = json.dumps(data).encode("utf-8")
    return base64.b64encode(bytes([key] + [(b + key) % 256 for b in plain]))


def search(keyword):
    keyword = keyword.lower().strip()
    if not keyword:
        return []
    return [song for song in CATALOG
            if keyword in song["title"].lower() or keyword in song["author"].lower()]


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/freeapi/getSwitcs":
            self.reply(200, "text/plain", encode({"media_type": 1}))
        elif url.path == "/freeapi/search":
            # The app URL-encodes the keyword once itself and once more when it builds the query.
            keyword = unquote_plus(parse_qs(url.query).get("search", [""])[0])
            self.reply(200, "text/plain", encode(search(keyword)))
        elif url.path.startswith("/files/"):
            path = os.path.join(HERE, "files", os.path.basename(url.path))
            if os.path.isfile(path):
                with open(path, "rb") as served:
                    self.reply(200, TYPES.get(os.path.splitext(path)[1], "application/octet-stream"),
                               served.read())
            else:
                self.reply(404, "text/plain", b"not found")
        else:
            self.reply(404, "text/plain", b"not found")

    def reply(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend stand-in on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
