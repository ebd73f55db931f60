package com.fenbelio.cate.type;

public enum CPInviteType {
    HOBBY, ROLE, FOLLOW//兴趣 角色 关注
}
