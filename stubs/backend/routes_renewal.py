# Backend stand-in, renewal and corporate paths (jobs 22 and 23): the renewal options of a member
# and the family, a renewal transaction, the corporate upgrade types and transaction, and the
# activation of a corporate membership. Part of the stand-in in server.py (see its header); state
# in memory. Renewal and upgrade open a payment-set transaction (routes_payment) whose on_paid
# applies them once paid (the gateway stand-in never pays; a zero total is settled at once).

from datetime import date

from routes_payment import new_transaction
from server import route, ok, fail

MONTH_ABBR = ("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")


def parse(dd_mm_yyyy):
    day, month, year = (int(x) for x in dd_mm_yyyy.split("-"))
    return date(year, month, day)


def plus_years(d, years):
    try:
        return d.replace(year=d.year + years)
    except ValueError:  # 29 February into a year that has none
        return d.replace(year=d.year + years, day=28)


def dashed(d):
    return f"{d.day:02d}-{d.month:02d}-{d.year}"


def main_membership(m):
    """The membership a renewal extends: the first one that has renewal options."""
    return next((x for x in m.get("memberships", []) if x.get("registration_type") in ("Ordinary", "Associate")), None)


def relatives(m):
    return m.get("family_members", []) + m.get("social_members", [])


def options_for(st, kind):
    return [dict(o, type=kind) for o in st.seed.get("renewal_options", {}).get(kind, [])]


@route("GET", "/renewal/get_options", auth="member")
def renewal_get_options(st, rq):
    m = rq.member
    main = main_membership(m)
    if main is None:
        return fail("Your membership cannot be renewed in the app.")
    expiry = parse(main["expired_date"])
    family = [{"member_id": f["crm_member_id"], "nric": f["nric"], "name": f["full_name"],
               "expiry": parse(f["expired_date"]).strftime("%d/%m/%Y"),
               "options": options_for(st, f["membership_type"])} for f in relatives(m)]
    return ok({"member_id": m["crm_member_id"], "nric": m["profile"]["nric"], "name": m["profile"]["full_name"],
               "membership": main["type"],
               "expiry": f"{expiry.day:02d} {MONTH_ABBR[expiry.month - 1]} {expiry.year}",
               "options": options_for(st, main["registration_type"]), "family": family})


@route("POST", "/renewal/do_renew_v2", auth="member")
def renewal_do_renew(st, rq):
    m = rq.member
    main = main_membership(m)
    items = rq.arg("renew_items", [])
    if main is None or not isinstance(items, list) or not items:
        return fail("Please select a renewal option.")
    members = {m["crm_member_id"]: (main, main["registration_type"])}
    members.update({f["crm_member_id"]: (f, f["membership_type"]) for f in relatives(m)})
    chosen = []
    for item in items:
        who = members.get(str(item.get("member_id", "")) if isinstance(item, dict) else "")
        option = who and next((o for o in options_for(st, who[1])
                               if o["product_number"] == item.get("product_number")), None)
        if not option:
            return fail("This renewal option is not available.")
        chosen.append((who[0], option, plus_years(parse(who[0]["expired_date"]), option["years"]), item))
    main_end = next((end for record, _, end, _ in chosen if record is main), parse(main["expired_date"]))
    if any(end > main_end for record, _, end, _ in chosen if record is not main):
        return fail("A family member's membership may not end after the main member's.")

    def on_paid(state, txn):
        for record, _, end, _ in chosen:
            record["expired_date"] = dashed(end)

    total = round(sum(o["price"] for _, o, _, _ in chosen), 2)
    ref = new_transaction(st, m, 7, [{"title": item.get("name") or record.get("full_name", m["profile"]["full_name"]),
                                      "content": f"{o['description']} (${o['price']:.2f}), until {end.strftime('%d/%m/%Y')}"}
                                     for record, o, end, item in chosen],
                          total, name="Membership Renewal", on_paid=on_paid)["transaction_ref_no"]
    return ok({"transaction_reference": ref, "price": total})


@route("GET", "/upgradeto/get_types")
def upgradeto_get_types(st, rq):
    return ok([{k: t[k] for k in ("product_number", "title", "years", "price")}
               for t in st.seed.get("upgrade_types", [])])


def corporate_membership(m, years, replace):
    """Puts a corporate membership ending in `years` first; an upgrade replaces the Ordinary or
    Associate membership it came from, an activation keeps it."""
    old = main_membership(m)
    start = max(date.today(), parse(old["expired_date"])) if old and replace else date.today()
    new = {"type": "Corporate Membership", "expired_date": dashed(plus_years(start, years)),
           "registration_type": "Corporate", "product_number": f"COR-{years}Y"}
    m["memberships"] = [new] + [x for x in m.get("memberships", [])
                                if x.get("registration_type") != "Corporate" and not (replace and x is old)]
    m["profile"].update(can_upgrade_associate=False, can_activate_corporate=False, corporate_member_status="Active")


@route("POST", "/profile/upgradeto_associate_member", auth="member")
def profile_upgradeto_associate_member(st, rq):
    m = rq.member
    wanted = rq.text("product_number")
    upgrade = next((t for t in st.seed.get("upgrade_types", []) if t["product_number"] == wanted), None)
    if upgrade is None:
        return fail("Please select a membership type.")
    if not m["profile"].get("can_upgrade_associate"):
        return fail("Your membership cannot be upgraded.")
    ref = new_transaction(st, m, 8, [{"title": upgrade["title"], "content": f"{upgrade['years']} / {upgrade['price']}"}],
                          upgrade["amount"], name="Upgrade Membership",
                          on_paid=lambda state, txn: corporate_membership(m, upgrade["duration_years"], True))["transaction_ref_no"]
    return ok({"transaction_reference": ref})


@route("POST", "/profile/activate_corporate_member", auth="member")
def profile_activate_corporate_member(st, rq):
    m = rq.member
    if not m["profile"].get("can_activate_corporate"):
        return fail("There is no corporate membership to activate for you.")
    corporate_membership(m, 1, False)
    return ok({"membership": "Corporate Membership"})
