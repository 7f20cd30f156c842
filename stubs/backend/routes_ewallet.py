# Backend stand-in (see server.py): the e-wallet. A voucher of seed "ewallet_vouchers" belongs to
# a member (member_id) or to a guest (guest_mobile, guest_email); it lies in the club's tab
# ("HomeTeamNS") or the participating merchants' tab ("Merchants") by its category, and the
# merchants of merchant_ids (seed "merchants") redeem it when their staff key in their merchant ID.

import secrets
from datetime import date, datetime

from server import route, ok, fail, optional_member, unauthorized
from routes_guest import verified_wallet_guests
from routes_payment import ACCESS  # the names the checkouts' voucher check takes
STATUS = {"active": "Available", "expired": "Expired", "redeemed": "Redeemed"}
TABS = {"my_vouchers": ("Available",), "expired": ("Expired", "Redeemed")}


def status_of(v):
    """Available, Redeemed or Expired; an active voucher past its expiry date (dd-MM-yyyy) is Expired."""
    if v["voucher_status"] == "active" and datetime.strptime(v["expiry_date"], "%d-%m-%Y").date() < date.today():
        return "Expired"
    return STATUS.get(v["voucher_status"], v["voucher_status"])


def wallet_item(v):
    access = list(dict.fromkeys(ACCESS[k] for k in v.get("transaction_access", []) if k in ACCESS))
    if v.get("merchant_ids"):
        access.append("TenantRedemption")
    return {"id": v["id"], "image": v["image"], "voucher_title": v["voucher_title"],
            "expiry_date": v["expiry_date"].replace("-", "/"), "voucher_status": status_of(v),
            "voucher_price": v["voucher_price"], "category": v.get("category", "HomeTeamNS"),
            "description": v.get("description", ""),
            "terms_and_conditions": v["terms_and_conditions"], "transaction_access": access}


def owner(st, rq):
    """Whose vouchers the request may see: the member of the token, else the guest whose mobile
    number proved itself with a guest e-wallet code (mobile_number, email)."""
    member = optional_member(st, rq)
    if member is not None:
        return lambda v: v.get("member_id") == member["member_id"]
    mobile, email = rq.text("mobile_number"), rq.text("email").lower()
    if mobile not in verified_wallet_guests(st):
        raise unauthorized()
    return lambda v: v.get("guest_mobile") == mobile and v.get("guest_email", email).lower() == email


@route("GET", "/deals_promo_voucher/e_wallet_vouchers")
def e_wallet_vouchers(st, rq):
    # category (HomeTeamNS | Merchants) and tab (my_vouchers | expired) narrow the list when given.
    mine = owner(st, rq)
    category, tab = rq.text("category"), rq.text("tab")
    if tab and tab not in TABS:
        return fail("Unknown tab.")
    try:
        size, page = int(rq.text("page_size", "10")), int(rq.text("page_number", "1"))
    except ValueError:
        size = page = 0
    if size < 1 or page < 1:
        return fail("page_size and page_number must be positive numbers.")
    items = [wallet_item(v) for v in st.seed.get("ewallet_vouchers", []) if mine(v)]
    items = [i for i in items if (not category or i["category"] == category)
             and (not tab or i["voucher_status"] in TABS[tab])]
    return ok({"total_pages": (len(items) + size - 1) // size, "total_items": len(items),
               "items": items[(page - 1) * size:page * size]})


@route("POST", r"/deals_promo_voucher/tenants_redeem/([^/]*)/(-?\d+)")
def tenants_redeem(st, rq, merchant_id, voucher_id):
    mine = owner(st, rq)
    v = next((v for v in st.seed.get("ewallet_vouchers", []) if v["id"] == int(voucher_id)), None)
    if v is None or not mine(v):
        return fail("Voucher not found.")
    merchant = next((m for m in st.seed.get("merchants", []) if m["merchant_id"].lower() == merchant_id.strip().lower()
                     and m["merchant_id"] in v.get("merchant_ids", [])), None)
    if merchant is None:
        return fail("Invalid Merchant ID.")
    status = status_of(v)
    if status != "Available":
        return fail("This voucher has already been redeemed." if status == "Redeemed" else "This voucher has expired.")
    now = datetime.now()
    v["voucher_status"] = "redeemed"
    v["redemption"] = {"redemption_code": secrets.token_hex(4).upper(),
                       "redeemed_at": merchant["name"],
                       "redeemed": now.strftime("%d %b %Y, %I:%M %p")}
    return ok(v["redemption"])
