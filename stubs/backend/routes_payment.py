# Backend stand-in, payment set: the checkout every paying flow of the app shares (deals, villa,
# family, registration, renewal, corporate upgrade).
#
# Transactions live in the stand-in's state, st.transactions (ref -> record). Another module
# creates one with
#     new_transaction(st, member, kind, items, total, name="...")  -> the record
# where kind is the app's transaction_type (1 family, 3 villa, 5 deal, 7 renewal, -1 registration,
# see ACCESS), items are the summary rows [{"title", "content"}] and total the gross amount in
# dollars (member None for one who is not a member yet); it answers the record, whose
# "transaction_ref_no" the app then carries. Optional
# on_paid(st, txn) is called once the transaction is paid (e.g. to hand out the bought vouchers).
#
# get_summary, allocate_points_to_transaction and add_voucher_to_booking change the net total
# (gross less vouchers less points); make_payment settles a zero total at once (method 0: mode 2;
# a chosen method: mode 1, the gateway page, as the reschedule screen follows only that) and
# otherwise points at the gateway page. The gateway itself (billing) is not rebuilt: its page only
# leads back to the app's /completepayment return address, and /payment/complete_payment in
# server.py answers unpaid ("007") unless the transaction is marked paid (seed "paid": true, or a
# zero total settled here). cancel_transaction releases the transaction's vouchers and points.

import json
import secrets
from html import escape
from urllib.parse import urlsplit

from server import route, ok, fail, html_page, optional_member

# transaction_type -> the name the app looks for in a voucher's transaction_access
ACCESS = {1: "RegistrationAndRenewal", -1: "RegistrationAndRenewal", 7: "RegistrationAndRenewal",
          3: "VillaBooking", 5: "Deals"}
POINT_STEPS = (5, 10, 20, 50)  # dollar values offered besides "the whole remaining total"


def new_transaction(st, member, kind, items, total, name="", on_paid=None):
    ref = "TXN-" + secrets.token_hex(5).upper()
    txn = {"transaction_ref_no": ref, "member_id": member["member_id"] if member else None,
           "kind": kind, "name": name, "items": items, "gross_total": round(float(total), 2),
           "vouchers": [], "points": 0, "status": "pending", "paid": False, "on_paid": on_paid}
    st.transactions[ref] = txn
    return txn


def voucher(st, vid):
    return next((v for v in st.seed.get("ewallet_vouchers", []) if v["id"] == vid), None)


def per_dollar(st):
    return st.seed.get("points_program", {}).get("points_per_dollar") or 100


def totals(st, txn):
    """(voucher discount, points discount, net total) of a transaction."""
    gross = txn["gross_total"]
    vouchers = min(gross, sum(voucher(st, v)["voucher_price"] for v in txn["vouchers"]))
    points = min(gross - vouchers, txn["points"] / per_dollar(st))
    return vouchers, points, round(max(0.0, gross - vouchers - points), 2)


def point_schemes(st, txn, member):
    """The redeemable point amounts: fixed steps below the total left after vouchers, and that
    whole total, each only while the member has the points. id is the number of points."""
    available = int(member.get("points", {}).get("available", 0)) if member else 0
    left = txn["gross_total"] - totals(st, txn)[0]
    values = [v for v in POINT_STEPS if v < left] + ([round(left, 2)] if left > 0 else [])
    return [{"id": round(v * per_dollar(st)), "points": round(v * per_dollar(st)), "value": v,
             "selected": round(v * per_dollar(st)) == txn["points"]}
            for v in values if v * per_dollar(st) <= available]


def wallet_item(v):
    status = {"active": "Available", "expired": "Expired", "redeemed": "Redeemed"}.get(
        v["voucher_status"], v["voucher_status"])
    access = []
    for kind in v.get("transaction_access", []):
        if ACCESS.get(kind) and ACCESS[kind] not in access:
            access.append(ACCESS[kind])
    return {"id": v["id"], "image": v["image"], "voucher_title": v["voucher_title"],
            "expiry_date": v["expiry_date"], "voucher_status": status,
            "voucher_price": v["voucher_price"], "terms_and_conditions": v["terms_and_conditions"],
            "transaction_access": access}


def summary(st, txn, member):
    vouchers, points, net = totals(st, txn)
    discounts = [{"title": voucher(st, v)["voucher_title"], "content": "-$%.2f" % voucher(st, v)["voucher_price"]}
                 for v in txn["vouchers"]]
    if txn["points"]:
        discounts.append({"title": "%d +HPoints" % txn["points"], "content": "-$%.2f" % points})
    return {"transaction_ref_no": txn["transaction_ref_no"], "name": txn["name"],
            "gross_total": txn["gross_total"], "net_total": net, "items": txn["items"],
            "discount_items": discounts,
            "available_points": int(member.get("points", {}).get("available", 0)) if member else 0,
            "redeemable_points": point_schemes(st, txn, member), "redeem_applicable": True,
            "voucher_wallet_items": [wallet_item(voucher(st, v)) for v in txn["vouchers"]]}


def find(st, rq, ref, pending=True):
    """(transaction, its member, refusal). The reference identifies the transaction (the app sends
    no token on several payment paths); a token, when sent, must be its member's."""
    txn, member = st.transactions.get(ref), optional_member(st, rq)
    if txn is None or "gross_total" not in txn or (member and txn["member_id"] not in (None, member["member_id"])):
        return None, None, fail("Transaction not found.")
    if pending and txn["status"] != "pending":
        return None, None, fail("This transaction is no longer open.")
    return txn, st.members.get(txn["member_id"]), None


def mark_paid(st, txn):
    member = st.members.get(txn["member_id"])
    if member and txn["points"]:
        member["points"]["available"] = int(member["points"]["available"]) - txn["points"]
    for vid in txn["vouchers"]:
        voucher(st, vid)["voucher_status"] = "redeemed"
    txn["status"], txn["paid"] = "paid", True
    if txn.get("on_paid"):
        txn["on_paid"](st, txn)


@route("POST", "/payment/get_summary")
def get_summary(st, rq):
    txn, member, refused = find(st, rq, rq.text("transaction_ref_no"), pending=False)
    return refused or ok(summary(st, txn, member))


@route("POST", "/payment/allocate_points_to_transaction")
def allocate_points(st, rq):
    txn, member, refused = find(st, rq, rq.text("transaction_ref_no"))
    if refused:
        return refused
    try:
        scheme = int(rq.arg("point_scheme_id", 0))
    except (TypeError, ValueError):
        return fail("Invalid +HPoints option.")
    if scheme == txn["points"] or scheme == 0:  # picking the chosen option again drops it
        txn["points"] = 0
    elif any(s["id"] == scheme for s in point_schemes(st, dict(txn, points=0), member)):
        txn["points"] = scheme
    else:
        return fail("This +HPoints option is not available.")
    return ok(summary(st, txn, member))


@route("POST", "/payment/add_voucher_to_booking")
def add_voucher_to_booking(st, rq):
    txn, member, refused = find(st, rq, rq.text("reference_code"))
    if refused:
        return refused
    ids = rq.arg("ids", [])
    if isinstance(ids, str):
        ids = json.loads(ids or "[]")
    ids = [int(i) for i in ids]
    if len(set(ids)) != len(ids):
        return fail("A voucher can be applied only once.")
    for vid in ids:
        v = voucher(st, vid)
        if v is None or v.get("member_id") != txn["member_id"]:
            return fail("Voucher not found.")
        # Taken where the picker lists it as valid: a renewal (7) is "RegistrationAndRenewal" as 1 is.
        if v["voucher_status"] != "active" or ACCESS.get(txn["kind"]) not in wallet_item(v)["transaction_access"]:
            return fail("%s cannot be used for this purchase." % v["voucher_title"])
        if any(t is not txn and t.get("status") == "pending" and vid in t.get("vouchers", [])
               for t in st.transactions.values()):
            return fail("%s is already applied to another purchase." % v["voucher_title"])
    txn["vouchers"] = ids
    txn["points"] = 0 if totals(st, txn)[2] == 0 else txn["points"]
    if txn["points"] and txn["points"] not in [s["id"] for s in point_schemes(st, dict(txn, points=0), member)]:
        txn["points"] = 0  # the points chosen before no longer fit the lower total
    return ok(summary(st, txn, member))


@route("POST", "/payment/get_methods")
def get_methods(st, rq):
    return ok(st.seed.get("payment_methods", []))


@route("POST", "/payment/make_payment")
def make_payment(st, rq):
    txn, member, refused = find(st, rq, rq.text("transaction_ref_no"))
    if refused:
        return refused
    method = rq.text("payment_method_id")
    net = totals(st, txn)[2]
    if net == 0 and method in ("0", ""):
        mark_paid(st, txn)
        return ok({"payment_mode": 2, "payment_mode_ref": ""})
    if method not in [str(m["payment_method_id"]) for m in st.seed.get("payment_methods", [])]:
        return fail("Please select a payment method.")
    txn["payment_method_id"] = int(method)
    if net == 0:
        # The reschedule screen has no zero-total branch: it sends its chosen method and follows only
        # the gateway page (mode 1). Nothing is charged there, so the total is settled here.
        mark_paid(st, txn)
    return ok({"payment_mode": 1,
               "payment_mode_ref": f"{rq.base}/payment/gateway/{txn['transaction_ref_no']}"})


@route("POST", "/payment/cancel_transaction")
def cancel_transaction(st, rq):
    txn, member, refused = find(st, rq, rq.text("transaction_ref_no"))
    if refused:
        return refused
    txn["status"], txn["vouchers"], txn["points"] = "cancelled", [], 0
    return ok()


@route("GET", r"/payment/gateway/([A-Za-z0-9-]+)")
def gateway_page(st, rq, ref):
    # Billing stand-in: no card can be charged here. The page only offers the way back to the
    # app, whose web view watches for scheme://host/completepayment (host without the port).
    parts = urlsplit(rq.base)
    back = f"{parts.scheme}://{parts.hostname}/completepayment"
    status, (ctype, page) = html_page("Payment gateway stand-in",
                                      f"Transaction {ref}: no payment can be taken on this machine.")
    page = page.replace(b"</body>", f"<p><a href='{escape(back)}'>Return to the app</a></p></body>".encode())
    return status, (ctype, page)
