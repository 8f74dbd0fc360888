package com.lanrebex;

final class AuthRealm {
	private String name;
	private String protectedDir = null;

	public AuthRealm(String name, String protectedDir) {
		this.name = name;
		if (protectedDir != null)
			this.protectedDir = protectedDir;
	}

	@Override
	public final boolean equals(Object o) {
		try {
			AuthRealm oTemp = (AuthRealm) o;
			boolean nameTest = oTemp.name.equals(this.name);
			boolean protectedDir_test = true;
			if (oTemp.protectedDir != null && this.protectedDir != null) {
				if (!oTemp.protectedDir.toLowerCase().startsWith(
						this.protectedDir.toLowerCase())) {
					if (this.protectedDir.toLowerCase().startsWith(
							oTemp.protectedDir.toLowerCase())) {
						protectedDir_test = true;
					} else {
						protectedDir_test = false;
					}
				}
			}
			return nameTest && protectedDir_test;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		return this.name.hashCode();
	}

	public final String getName() {
		return this.name;
	}

	public final String getProtectedDir() {
		return this.protectedDir;
	}

	public final void setProtectedDir(String s) {
		this.protectedDir = s;
	}

	@Override
	public final String toString() {
		return "name: " + this.name + "\n" + "protectedDir: "
				+ this.protectedDir;
	}
}
