"""Rewrites a copy of a library's res folder into the forms Debian's aapt 10 accepts.

values*: <id name="x"/> becomes <item type="id" name="x"/>, and format="..." is dropped from
<attr name="android:...">. Other XML: ="@id/ becomes ="@+id/ (forward references), and each
inline <aapt:attr name="android:X"> block moves to a file of its own that the parent references.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

ANDROID = "http://schemas.android.com/apk/res/android"
AAPT = "http://schemas.android.com/aapt"
ET.register_namespace("android", ANDROID)
ET.register_namespace("aapt", AAPT)
ET.register_namespace("tools", "http://schemas.android.com/tools")
ET.register_namespace("app", "http://schemas.android.com/apk/res-auto")


def move_inline(res, folder, name, path):
    tree = ET.parse(path)
    count = 0
    for parent in list(tree.iter()):
        for child in list(parent):
            if child.tag != "{%s}attr" % AAPT:
                continue
            attr = child.get("name").split(":")[1]
            kind = "drawable" if attr == "drawable" else "animator"
            inline = "%s__inline%d" % (name, count)
            count += 1
            os.makedirs(os.path.join(res, kind), exist_ok=True)
            ET.ElementTree(list(child)[0]).write(os.path.join(res, kind, inline + ".xml"),
                                                 encoding="utf-8", xml_declaration=True)
            parent.remove(child)
            parent.set("{%s}%s" % (ANDROID, attr), "@%s/%s" % (kind, inline))
    tree.write(path, encoding="utf-8", xml_declaration=True)


def main(res):
    for folder in sorted(os.listdir(res)):
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if not name.endswith(".xml"):
                continue
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if folder.startswith("values"):
                text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s[^>]*name="android:[^"]+"[^>]*>',
                              lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
            else:
                text = text.replace('="@id/', '="@+id/')
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)
            if "aapt:attr" in text:
                move_inline(res, folder, name[:-4], path)


main(sys.argv[1])
