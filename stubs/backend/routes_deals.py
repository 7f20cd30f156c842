# Backend stand-in, promotions and deals (jobs 29, 30): the deals page grouped by category, a
# category's list and the search (paged), a deal's detail by type, the partner address of a
# "token" deal, and the checkout of a voucher deal, which opens a transaction of the payment set
# (routes_payment.new_transaction, kind 5). Seed keys: deal_categories, deals. A paid voucher deal
# puts the bought vouchers in the member's e-wallet (seed key ewallet_vouchers).

import math
import secrets
import time

from server import route, ok, fail
from routes_payment import new_transaction

DEAL_KIND = 5
VOUCHER_TYPES = ("voucher", "internal_voucher")
CHECKOUT_MINUTES = 15


def card(deal):
    return {k: deal.get(k, "") for k in ("id", "image", "name", "description", "discount", "promo_code", "deal_type")}


def groups(st, deals):
    """Deals grouped under their categories, in category order; empty categories are left out."""
    out = []
    for c in st.seed.get("deal_categories", []):
        cards = [card(d) for d in deals if d["category_id"] == c["id"]]
        if cards:
            out.append({"id": c["id"], "name": c["name"], "display_type": c.get("display_type", 1), "items": cards})
    return out


# The deals list is open: guests and affiliates see it too (a tap then asks them to log in).
@route("GET", "/deals_promo_voucher/v5")
def deals_v5(st, rq):
    deals = st.seed.get("deals", [])
    category, search = rq.text("category_id"), rq.text("search").lower()
    if not category and not search:
        return ok({"total_pages": 1, "items": groups(st, deals)})
    if category:
        deals = [d for d in deals if str(d["category_id"]) == category]
    if search:
        deals = [d for d in deals if search in (d["name"] + " " + d.get("description", "")).lower()]
    try:
        size = max(1, int(rq.text("page_size") or 10))
        page = max(1, int(rq.text("page_number") or 1))
    except ValueError:
        return fail("Invalid page.")
    return ok({"total_pages": math.ceil(len(deals) / size), "items": groups(st, deals[(page - 1) * size:page * size])})


def find_deal(st, deal_id, deal_type=None):
    deal = next((d for d in st.seed.get("deals", []) if str(d["id"]) == str(deal_id)), None)
    return deal if deal and deal_type in (None, deal["deal_type"]) else None


@route("GET", r"/deals_promo_voucher/get_token_deal_url/([0-9]+)", auth="member")
def token_deal_url(st, rq, deal_id):
    deal = find_deal(st, deal_id, "token")
    if deal is None:
        return fail("Deal not found.")
    url = deal.get("token_url")
    # Without a partner address the app shows "Invalid URL".
    return ok({"action_value": f"{url}?token={secrets.token_hex(8)}" if url else None})


@route("GET", r"/deals_promo_voucher/([0-9]+)/([a-z_]+)", auth="member")
def deal_detail(st, rq, deal_id, deal_type):
    deal = find_deal(st, deal_id, deal_type)
    if deal is None:
        return fail("Deal not found.")
    detail = {k: v for k, v in deal.items() if k not in ("category_id", "token_url")}
    detail["images"] = [deal["image"]]
    return ok({"detail": detail})


@route("POST", "/deals_promo_voucher/checkout", auth="member")
def deal_checkout(st, rq):
    deal = find_deal(st, rq.text("id"))
    if deal is None or deal["deal_type"] not in VOUCHER_TYPES:
        return fail("This deal cannot be bought.")
    try:
        quantity = int(rq.text("quantity"))
    except ValueError:
        quantity = 0
    if not 1 <= quantity <= int(deal.get("quantity", 0)):
        return fail(deal.get("quantity_error_message") or "Quantity not available.")

    def on_paid(state, txn):
        wallet = state.seed.setdefault("ewallet_vouchers", [])
        for _ in range(quantity):
            wallet.append({"id": max([v["id"] for v in wallet] + [0]) + 1, "member_id": txn["member_id"],
                           "voucher_title": deal["name"], "image": deal["image"], "expiry_date": "31-12-2027",
                           "voucher_status": "active", "voucher_price": deal.get("original_price", 0),
                           "terms_and_conditions": deal.get("terms_and_conditions", ""), "transaction_access": []})
        deal["quantity"] = int(deal["quantity"]) - quantity

    price = float(deal.get("voucher_price", 0))
    txn = new_transaction(st, rq.member, DEAL_KIND,
                          [{"title": deal["name"], "content": "%d x $%.2f" % (quantity, price)}],
                          quantity * price, name=deal["name"], on_paid=on_paid)
    expiry = time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(time.time() + CHECKOUT_MINUTES * 60))
    return ok({"transaction_ref_no": txn["transaction_ref_no"], "expiry_time": expiry})
