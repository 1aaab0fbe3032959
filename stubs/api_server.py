#!/usr/bin/env python3
"""Stand-in for the app's PHP web API, which can't be had here.

Answers every endpoint of Helpers/ApiInterface from api_data.json beside it, filtering by the
form fields the app posts, under the keys ApiInterface sends. Listens on this machine only.
Usage: python3 stubs/api_server.py [port]   (default 8080, where Helpers/ApiClient looks)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "api_data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

PLAN_FIELDS = ("actual_price", "talktime", "validity", "description")


def reply(items, status=None):
    """The reply shape the beans read; status is false where nothing matched."""
    return {"status": bool(items) if status is None else status, "data": items}


def offer_data(form):
    return reply([o for o in DATA["offers"] if o["operator_id"] == form("oprator_id")
                  and o["circle_id"] == form("circle_id") and o["offers_id"] == form("offers_id")])


def circles(form):
    return reply([{"circle_id": c["circle_id"]} for c in DATA["circles"] if c["operator_id"] == form("operator_id")])


def search(form):
    text = form("search").lower()
    return reply([o for o in DATA["offers"] if o["operator_id"] == form("operator_id")
                  and o["circle_id"] == form("circle_id") and text
                  and any(text in o[field].lower() for field in PLAN_FIELDS)])


def dth_plans(form):
    return reply([p for p in DATA["dth_plans"] if p["dthcompany"] == form("dthopr")])


def jio_plans(form):
    plans = [p for p in DATA["jio_plans"] if p["is_prepaid"] == form("is_prepaid")]
    return reply(plans, "true" if plans else "false")  # this reply's status is a string


ROUTES = {
    "/offers.php": lambda form: reply(DATA["offer_types"]),
    "/oprators.php": lambda form: reply(DATA["operators"]),
    "/circles.php": circles,
    "/offerdata.php": offer_data,
    "/search.php": search,
    "/getdthopr.php": lambda form: reply(DATA["dth_operators"], "true"),  # a string status too
    "/dthplan.php": dth_plans,
    "/jio.php": jio_plans,
    "/ussd.php": lambda form: reply(DATA["ussd"]),
}


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        fields = parse_qs(body.decode("utf-8"))
        route = ROUTES.get(self.path.split("?")[0])
        if route is None:
            self.send_error(404)
            return
        payload = json.dumps(route(lambda key: fields.get(key, [""])[0])).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_GET(self):
        self.answer(b"")

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get("Content-Length", 0))))

    def log_message(self, format, *args):
        sys.stderr.write("api stand-in: %s\n" % (format % args))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("API stand-in listening on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()
