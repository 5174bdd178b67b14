#!/usr/bin/env python3
"""Builds the string tables src/main/resources/<Name>.bin from tools/tables/<Name>.txt.

A .txt source holds one entry per line: the index, a tab, then the text. Missing indices below
the highest one become the placeholder "<Name>#<index>". The .bin file is what
java.io.DataOutputStream would write: a short count, then every entry with writeUTF (a two-byte
length and modified UTF-8), in index order. StringTable reads it back.

Run from anywhere: python3 tools/mktables.py
"""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
SOURCES = os.path.join(HERE, "tables")
OUT = os.path.join(HERE, "..", "src", "main", "resources")


def write_utf(text):
    data = bytearray()
    for ch in text:
        c = ord(ch)
        if 0 < c < 0x80:
            data.append(c)
        elif c < 0x800:
            data += bytes([0xC0 | (c >> 6), 0x80 | (c & 0x3F)])
        elif c < 0x10000:
            data += bytes([0xE0 | (c >> 12), 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F)])
        else:  # outside the BMP: a surrogate pair, each half written as three bytes
            c -= 0x10000
            for s in (0xD800 | (c >> 10), 0xDC00 | (c & 0x3FF)):
                data += bytes([0xE0 | (s >> 12), 0x80 | ((s >> 6) & 0x3F), 0x80 | (s & 0x3F)])
    return struct.pack(">H", len(data)) + bytes(data)


def build(name):
    entries = {}
    with open(os.path.join(SOURCES, name + ".txt"), encoding="utf-8") as f:
        for line in f:
            line = line.rstrip("\n")
            if not line or line.startswith("#"):
                continue
            index, _, text = line.partition("\t")
            entries[int(index)] = text
    count = max(entries) + 1
    out = bytearray(struct.pack(">h", count))
    for i in range(count):
        out += write_utf(entries.get(i, "%s#%d" % (name, i)))
    with open(os.path.join(OUT, name + ".bin"), "wb") as f:
        f.write(out)
    return count


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    for source in sorted(os.listdir(SOURCES)):
        if source.endswith(".txt"):
            name = source[:-4]
            print("%s.bin: %d entries" % (name, build(name)))
