# Backend stand-in (part of server.py, see its header): clubhouse information, the FrontLine
# magazine and the FAQ (jobs 33-35). Answers are computed from the seed's clubhouses,
# magazine_categories, magazine_groups, magazine_articles and faq.

import math

from routes_account import field_values
from server import route, ok, fail, optional_member


# ---------------------------------------------------------------------------------------------
# Clubhouses


def clubhouse_info(club):
    """A seed clubhouse as the app reads it; its directory grouped A-Z by the entry's first letter."""
    letters = {}
    for entry in sorted(club.get("directory", []), key=lambda e: e["name"].lower()):
        letters.setdefault(entry["name"][:1].upper(), []).append(entry)
    return dict(club, directory=[{"letter": k, "data": v} for k, v in letters.items()])


@route("GET", "/clubhouses/getall")
def clubhouses_getall(st, rq):
    return ok([clubhouse_info(c) for c in st.seed.get("clubhouses", [])])


@route("GET", "/clubhouses/get_default_clubhouse")
def clubhouses_get_default(st, rq):
    # The member's own default clubhouse when chosen in My account, else the club's default.
    member = optional_member(st, rq)
    clubs = st.seed.get("clubhouses", [])
    wanted = field_values(member, "other").get("default_clubhouse_id") if member else None
    club = next((c for c in clubs if str(c["id"]) == wanted), None) or next((c for c in clubs if c.get("is_default")), None)
    return ok(clubhouse_info(club)) if club else fail("No clubhouse found.")


# ---------------------------------------------------------------------------------------------
# FrontLine magazine


def article_item(st, article):
    cats = {c["id"]: c["name"] for c in st.seed.get("magazine_categories", [])}
    return {"id": article["id"], "thumb_url": article["thumb_url"], "title": article["title"],
            "short_desc": article["short_desc"], "main_category": cats.get(article["category_id"], ""),
            "url": article["url"]}


def group_articles(st, group, category_id=None):
    """A group's articles (those of its category, or all when it has none), optionally of one category."""
    return [a for a in st.seed.get("magazine_articles", [])
            if group.get("category_id") in (None, a["category_id"]) and category_id in (None, a["category_id"])]


def group_card(st, group, articles, id_key):
    return {id_key: group["id"], "name": group["name"], "display_type": group["display_type"],
            "items": [article_item(st, a) for a in articles[:4]], "ads": []}


def page_of(st, articles, size, page):
    size = max(1, size)
    start = (max(1, page) - 1) * size
    return ok({"total_pages": math.ceil(len(articles) / size),
               "items": [article_item(st, a) for a in articles[start:start + size]]})


@route("GET", "/magazine/get_home")
def magazine_get_home(st, rq):
    articles = st.seed.get("magazine_articles", [])
    groups = st.seed.get("magazine_groups", [])
    return ok({"banners": [{"url": a["thumb_url"], "title": a["title"]} for a in articles[:3]],
               "categories": st.seed.get("magazine_categories", []),
               "items": [group_card(st, g, group_articles(st, g), "id") for g in groups]})


@route("GET", r"/magazine/get_articles_by_category/(-?\d+)")
def magazine_by_category(st, rq, category_id):
    cards = []
    for g in st.seed.get("magazine_groups", []):
        articles = group_articles(st, g, int(category_id))
        if articles:
            cards.append(group_card(st, g, articles, "group_id"))
    return ok(cards)


@route("GET", r"/magazine/get_all_articles_by_group/(-?\d+)/(\d+)/(\d+)")
def magazine_by_group(st, rq, group_id, size, page):
    # Group 0 (a home group that is not a category) lists every article.
    if int(group_id) == 0:
        return page_of(st, st.seed.get("magazine_articles", []), int(size), int(page))
    group = next((g for g in st.seed.get("magazine_groups", []) if g["id"] == int(group_id)), None)
    if group is None:
        return fail("Group not found.")
    return page_of(st, group_articles(st, group), int(size), int(page))


@route("POST", "/magazine/search")
def magazine_search(st, rq):
    words = rq.text("search_text").lower()
    found = [a for a in st.seed.get("magazine_articles", [])
             if words in a["title"].lower() or words in a["short_desc"].lower()]
    try:
        size, page = int(rq.arg("pageSize", 6)), int(rq.arg("page", 1))
    except (TypeError, ValueError):
        return fail("page and pageSize must be numbers.")
    return page_of(st, found, size, page)


# ---------------------------------------------------------------------------------------------
# FAQ


@route("GET POST", "/common/get_faq")
def common_get_faq(st, rq):
    return ok(st.seed.get("faq", []))
