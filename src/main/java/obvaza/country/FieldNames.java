/*
 * Maps two-character codes to display names. The first character picks one of four tables: ']' for
 * sections, '^' for fields, '_' for extra fields and '`' for values. The second character, minus
 * 33, indexes into that table. Since '!' is character 33, "^!" gives fieldNames[0], "Background",
 * and "]#" gives sectionNames[2], "People". A code of any other length, an unknown prefix or an
 * index outside a table's range yields null.
 */
package obvaza.country;

public class FieldNames {

	/**
	 * The code must be non-null, because its length is read first. Each range check below matches
	 * its table's length exactly, so an in-range code never indexes past the end.
	 */
	public static final String lookup(String code) {
		if( code.length() != 2 /* meta data */) {
			return null;
		}
		char prefix = code.charAt(0);
		char index = code.charAt(1);
		if( prefix == '^') {
			// '!' to 'a' is 33 to 97, which covers the 65 entries of fieldNames; for example "^a"
			// gives index 64, "Unemployment rate".
			if( index >= '!' && index <= 'a') {
				return fieldNames[index - 33];
			}
		} else if( prefix == ']' ) {
			// '!' to ')' is 33 to 41, which covers the nine section names; "])" gives
			// "Transnational Issues".
			if( index >= '!' && index <= ')') {
				return sectionNames[index - 33];
			}
		} else if( prefix == '`') {
			// '!' to 'z' is 33 to 122, which covers the 90 entries of valueNames; "`!" gives
			// "total".
			if( index >= '!' && index <= 'z') {
				return valueNames[index - 33];
			}
		} else if( prefix == '_') {
			// '!' to 'l' is 33 to 108, which covers the 76 entries of extraFieldNames; "_!" gives
			// "Population below poverty line".
			if( index >= '!' && index <= 'l') {
				return extraFieldNames[index - 33];
			}
		}
		// Reached for an unknown prefix, or for an index character outside its table's range such
		// as "]*", where '*' is 42.
		return null;
	}

	/**
	 * The order is fixed by the codes: entry n answers ']' followed by the character n + 33.
	 * Inserting or reordering entries therefore changes what every later code means.
	 */
	public static final String[] sectionNames = { "Introduction",
			"Geography", "People", "Government", "Economy", "Communications",
			"Transportation", "Military", "Transnational Issues" };

	/**
	 * Looked up with prefix '^'. An entry added past index 64 also needs the range check in lookup
	 * widened beyond 'a', or it can never be reached.
	 */
	public static final String[] fieldNames = { "Background", "Location",
			"Geographic coordinates", "Map references", "Area",
			"Area - comparative", "Land boundaries", "Coastline",
			"Maritime claims", "Climate", "Terrain", "Elevation extremes",
			"Natural resources", "Land use", "Irrigated land",
			"Natural hazards", "Environment - current issues",
			"Geography - note", "Population", "Age structure", "Median age",
			"Population growth rate", "Birth rate", "Death rate",
			"Net migration rate", "Sex ratio", "Infant mortality rate",
			"Life expectancy at birth", "Total fertility rate",
			"HIV/AIDS - adult prevalence rate",
			"HIV/AIDS - people living with HIV/AIDS", "HIV/AIDS - deaths",
			"Nationality", "Ethnic groups", "Religions", "Languages",
			"Literacy", "Country name", "Dependency status",
			"Government type", "Capital", "Administrative divisions",
			"Independence", "National holiday", "Constitution",
			"Legal system", "Suffrage", "Executive branch",
			"Legislative branch", "Judicial branch",
			"Political parties and leaders",
			"Political pressure groups and leaders",
			"International organization participation",
			"Diplomatic representation in the US",
			"Diplomatic representation from the US", "Flag description",
			"Economy - overview", "GDP (purchasing power parity)",
			"GDP (official exchange rate)", "GDP - real growth rate",
			"GDP - per capita (PPP)", "GDP - composition by sector",
			"Labor force", "Labor force - by occupation",
			"Unemployment rate" };

	/**
	 * Looked up with prefix '_', with the same offset of 33. For example, "_#" gives index 2,
	 * "Inflation rate (consumer prices)".
	 */
	public static final String[] extraFieldNames = { "Population below poverty line",
			"Household income or consumption by percentage share", "Inflation rate (consumer prices)", "Budget", "Public debt", "Agriculture - products", 
			"Industries", "Industrial production growth rate", "Electricity - production", "Electricity - consumption",
			"Electricity - exports", "Electricity - imports", "Oil - production", "Oil - consumption", "Oil - exports", 
			"Oil - imports", "Oil - proved reserves", "Natural gas - production", "Natural gas - consumption", "Exports",
			"Exports - commodities", "Exports - partners", "Imports", "Imports - commodities", "Imports - partners", 
			"Economic aid - recipient", "Debt - external", "Currency (code)", "Exchange rates", "Fiscal year", "Telephones - main lines in use", "Telephones - mobile cellular", 
			"Telephone system", "Radio broadcast stations", "Television broadcast stations", "Internet country code", 
			"Internet hosts", "Internet users", "Airports", "Airports - with paved runways", "Roadways", 
			"Ports and terminals", "Military branches", "Manpower available for military service",
			"Manpower reaching military service age annually", "Military - note", "Disputes - international", "Illicit drugs",
			"Environment - international agreements", "Current account balance", "Airports - with unpaved runways", "Merchant marine", 
			"Military service age and obligation", "Military expenditures - percent of GDP", "Investment (gross fixed)", "Natural gas - exports",
			"Natural gas - imports", "Natural gas - proved reserves", "Economic aid - donor", "Reserves of foreign exchange and gold",
			"Stock of direct foreign investment - at home", "Stock of direct foreign investment - abroad", "Market value of publicly traded shares",
			"Heliports", "Pipelines", "Trafficking in persons", "Major infectious diseases", "Communications - note", "Waterways",
			"Refugees and internally displaced persons", "Distribution of family income - Gini index", "Railways", "Dependent areas",
			"People - note", "Government - note", "Transportation - note" };
	
	/**
	 * Looked up with prefix '`'. Names differing only in case are separate entries with separate
	 * codes, for example "consulate(s) general" at index 53 and "Consulate(s) general" at index
	 * 80.
	 */
	public static final String[] valueNames = { "total", "land", "water", 
			"territorial sea", "lowest point", "highest point", "arable land",
			"permanent crops", "other", "note", "0-14 years", "15-64 years",
			"65 years and over", "male", "female", "at birth",
			"under 15 years", "total population", "noun", "adjective",
			"definition", "conventional long form", "conventional short form",
			"name", "geographic coordinates", "time difference",
			"chief of state", "head of government", "cabinet", "elections",
			"election results", "agriculture", "industry", "services",
			"lowest 10%", "highest 10%", "revenues", "expenditures",
			"general assessment", "domestic", "international",
			"2,438 to 3,047 m", "paved", "unpaved", "contiguous zone",
			"exclusive economic zone", "continental shelf", "party to",
			"signed, but not ratified", "chief of mission", "chancery",
			"telephone", "FAX", "consulate(s) general", "under 914 m",
			"foreign-owned", "border countries", "local long form",
			"local short form", "former", "abbreviation", "consulate(s)",
			"embassy", "mailing address", "over 3,047 m",
			"1,524 to 2,437 m", "914 to 1,523 m",
			"registered in other countries", "males", "current situation",
			"tier rating", "degree of risk", "food or waterborne diseases",
			"animal contact disease", "IDPs", "exclusive fishing zone",
			"standard gauge", "narrow gauge", "refugees (country of origin)",
			"daylight saving time", "Consulate(s) general", "broad gauge",
			"vectorborne diseases", "respiratory disease", "dual gauge",
			"branch office(s)",
			"governing parties", "males age 15-49",
			"aerosolized dust or soil contact disease",
			"females age 15-49"
			};
}
