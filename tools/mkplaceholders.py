#!/usr/bin/env python3
"""Writes the placeholder art under src/main/resources: blank (fully transparent) PNGs of the
sizes the code assumes, and for sprites a .anu frame description (see Sprite.java: first line
"cellWidth cellHeight", further lines list the frames of actions 0, 1, ...; none means action n
is frame n). Run from anywhere: python3 tools/mkplaceholders.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# folder, name, image width, image height, cell width and height (None: a plain image, no .anu),
# extra .anu lines (actions)
ART = [
    ("ui", "sys_icon", 16, 16, None, None),
    ("ui", "done", 16, 16, None, None),
    ("ui", "role", 48, 16, (16, 16), None),
    ("ui", "team", 48, 16, (16, 16), None),
    ("ui", "newmail", 16, 16, (16, 16), None),
    ("ui", "monsterhead", 16, 16, (16, 16), None),
    ("ui", "touch", 144, 24, (24, 24), None),
    ("ui", "deal", 16, 16, (16, 16), None),
    ("ui", "tab", 112, 16, (16, 16), None),
    ("ui", "bagfont", 8, 64, (8, 8), None),        # ItemSlotPanel.paintItems: (width - 2) / columns stat rows
    ("ui", "table", 112, 16, (16, 16), None),
    ("ui", "cursor", 112, 16, (16, 16), None),       # MenuUIDict 181
    ("ui", "uifont", 64, 64, (16, 16), None),        # LandUIDict 22
    ("ui", "loading1", 64, 16, (16, 16), ["0 1 2 3"]),
    ("ui", "loading", 64, 16, (16, 16), ["0 1 2 3"]),
    ("ingame", "num9", 84, 9, None, None),           # 7x9 digit cells
    ("ingame", "carry", 16, 16, None, None),
    ("ingame", "mousepoint", 16, 16, (16, 16), None),
    ("ingame", "playerlevelnum", 77, 9, (7, 9), None),
    ("ingame", "skillbar", 48, 16, (16, 16), None),
    ("ingame", "radaricon", 88, 8, (8, 8), None),
    ("ingame", "inlayui", 96, 16, (16, 16), None),
    ("ingame", "bag", 64, 16, (16, 16), None),
    ("ingame", "levelup", 16, 16, (16, 16), None),
    ("ingame", "transporteffect01", 16, 16, (16, 16), None),
    ("ingame", "transport2", 16, 16, (16, 16), None),
    ("ingame", "flag", 16, 16, (16, 16), None),
    ("ingame", "sign", 16, 16, (16, 16), None),
    ("tortoise", "tortoise", 28, 28, None, None),    # framed by ingame/tortoise.anu
    ("loading", "softkey", 54, 96, None, None),      # LandUIDict 19: four 54x24 labels
    ("loading", "loginhead", 16, 16, None, None),    # LandUIDict 38
    ("loading", "loginicon", 16, 16, None, None),    # LandUIDict 39
    ("loading", "play", 16, 16, None, None),         # LandUIDict 59
    ("loading", "stop", 16, 16, None, None),         # LandUIDict 60
    ("loading", "prompt", 32, 16, (16, 16), None),   # LandUIDict 15
    ("loading", "title", 32, 16, (16, 16), None),    # ScreenManager.getDefaultTitle()
    ("loading", "header", 32, 16, (16, 16), None),   # LandUIDict 26
    ("loading", "title1", 32, 16, (16, 16), None),
    ("loading", "title2", 32, 16, (16, 16), None),
    ("loading", "menuicon", 96, 64, (16, 16), None), # LandUIDict 28
    ("loading", "select", 32, 16, (16, 16), None),   # LandUIDict 29
    ("loading", "arrow", 64, 32, (16, 16), None),    # LandUIDict 16
    ("loading", "button", 64, 16, (16, 16), None),   # LandUIDict 17
    ("loading", "card", 64, 16, (16, 16), None),     # LandUIDict 18
    ("loading", "layer", 64, 16, (16, 16), None),    # MenuUIDict 233
    ("logo", "logo", 16, 16, None, None),            # LandUIDict 21
    ("logo", "splash", 16, 16, None, None),          # GameConfig.splashImage
    # drawn by GameHud/MessageLayout but loaded by no code of the first commit (resources.md 2.3)
    ("ingame", "num3", 31, 5, None, None),           # GameData.logoImage: 3x5 digits, glyph at x 30
    ("ingame", "num5", 65, 8, None, None),           # GameData.backgroundImage/frameImage/buttonImage/iconImage: 5x8 digits
    ("ingame", "banner", 48, 23, None, None),        # GameData.bannerImage: 12x23 cells
    ("ingame", "face", 128, 16, (16, 16), None),     # GameData.dialogSprite
    ("ui", "icons", 238, 14, (14, 14), None),        # GameData.titleSprite / iconSheet: 17 inline 14x14 icons
    ("ingame", "enemymark", 64, 16, (16, 16), None), # GameData.enemySprite: role markers, actions 0..3 by level
    ("ingame", "mark", 64, 16, (16, 16), None),      # GameData.cursorSprite: the same for friendly roles
]
ANU_ONLY = [("ingame", "tortoise", (28, 28), None)]


def png(width, height):
    raw = b"".join(b"\x00" + b"\x00\x00\x00\x00" * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def anu(folder, name, cell, actions):
    text = "%d %d\n" % cell + "".join(line + "\n" for line in (actions or []))
    with open(os.path.join(OUT, folder, name + ".anu"), "w") as f:
        f.write(text)


for folder, name, w, h, cell, actions in ART:
    os.makedirs(os.path.join(OUT, folder), exist_ok=True)
    with open(os.path.join(OUT, folder, name + ".png"), "wb") as f:
        f.write(png(w, h))
    if cell:
        anu(folder, name, cell, actions)
for folder, name, cell, actions in ANU_ONLY:
    anu(folder, name, cell, actions)
print("%d images written" % len(ART))
