package com.galvovik.hometeamns.view.profile.family.fragment

import com.google.gson.reflect.TypeToken
import com.galvovik.hometeamns.models.MemberProfile

/*
    Type to receive the JSON array from API.
 */

class FamilyMemberListType : TypeToken<List<MemberProfile>>()
