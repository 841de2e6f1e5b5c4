# Stand-in for the app's backend server: fuel fillings (stations, rates, indent numbers, vehicles, saved fillings).
import datetime
import json

from frame import action, ok, err, DB, today, find


def person_name(emp_id):
    rec = find(DB.get('employees', []), emp_id=emp_id) if emp_id else None
    return ('%s %s' % (rec['first_name'], rec['last_name'])) if rec else ''


def number_text(value):
    """A number as the app sent it (e.g. 12.300000190734863) -> '12.3'; '' when unreadable."""
    try:
        text = '%.2f' % float(value)
    except (TypeError, ValueError):
        return ''
    return text.rstrip('0').rstrip('.')


def fill_time_text(value):
    """Epoch milliseconds (as the app sends them) -> 'yyyy-MM-dd HH:mm:ss' in local time; None when unreadable."""
    text = str(value).strip()
    try:
        return datetime.datetime.fromtimestamp(int(text) / 1000.0).strftime('%Y-%m-%d %H:%M:%S')
    except ValueError:
        pass
    try:
        return datetime.datetime.strptime(text, '%Y-%m-%d %H:%M:%S').strftime('%Y-%m-%d %H:%M:%S')
    except ValueError:
        return None


def station_row(s):
    return {'station_seq': s['station_seq'], 'station_id': s['station_id'], 'station_name': s['station_name'],
            'fuel_rate': s['fuel_rate'], 'rate_seq': s['rate_seq']}


@action('GET_SITE_FILLING_STATIONS')
def get_site_filling_stations(req):
    site = req.f.get('site_seq', '').strip()
    if not site or find(DB.get('sites', []), school_seq=site) is None:
        return err('MISSING_INPUT')
    rows = [station_row(s) for s in DB['filling_stations'] if site in s['sites']]
    if not rows:
        return err('NO_DATA_FOUND')
    return ok(rows)


@action('GET_STATIONS_FOR_EMP')
def get_stations_for_emp(req):
    user = find(DB.get('users', []), emp_id=req.f.get('emp_id', '').strip())
    if user is None:
        return err('MISSING_INPUT')
    rows = [station_row(s) for s in DB['filling_stations'] if set(s['sites']) & set(user.get('sites', []))]
    if not rows:
        return err('NO_STATIONS')
    return ok(rows)


@action('GET_STATION_INDENT_SEQ')
def get_station_indent_seq(req):
    """The next indent sequence of the station for today: one more than today's fillings there."""
    station = find(DB.get('filling_stations', []), station_seq=req.f.get('station_seq', '').strip())
    if station is None:
        return err('MISSING_INPUT')
    day = today()
    done = [f for f in DB['fuel_fillings'] if f['station_seq'] == station['station_seq']
            and f['fill_time'].startswith(day)]
    return ok([{'indent_seq': len(done) + 1}])


@action('GET_SITE_VEHICLES')
def get_site_vehicles(req):
    site = req.f.get('site_seq', '').strip()
    if not site or find(DB.get('sites', []), school_seq=site) is None:
        return err('MISSING_INPUT')
    rows = []
    for v in DB['vehicles']:
        if v['school_seq'] == site:
            name = person_name(v.get('driver_id', ''))
            rows.append({'vehicle_seq': v['vehicle_seq'], 'registration_number': v['registration_number'],
                         'driver_id': v.get('driver_id', '') if name else '', 'driver_name': name,
                         'target_mileage': v.get('target_mileage', '0')})
    return ok(rows)


def last_filling(vehicle_seq):
    rows = [f for f in DB['fuel_fillings'] if f['vehicle_seq'] == vehicle_seq]
    return max(rows, key=lambda f: f['fill_time']) if rows else None


@action('GET_VEHICLE_LAST_FILLING')
def get_vehicle_last_filling(req):
    vehicle = find(DB.get('vehicles', []), vehicle_seq=req.f.get('vehicle_seq', '').strip())
    if vehicle is None:
        return err('MISSING_INPUT')
    last = last_filling(vehicle['vehicle_seq'])
    if last is None:
        return err('NO_DATA_FOUND')
    return ok([{'kilometer_reading': last['kilometer_reading'], 'fill_quantity': last['fill_quantity'],
                'fill_time': last['fill_time']}])


@action('SAVE_FILLING_DATA')
def save_filling_data(req):
    try:
        rows = json.loads(req.f.get('json_data', ''))
    except ValueError:
        return err('MISSING_INPUT')
    if not isinstance(rows, list) or not rows:
        return err('MISSING_INPUT')
    saved = []
    for row in rows:
        if not isinstance(row, dict):
            return err('MISSING_INPUT')
        rec = {'vehicle_seq': str(row.get('vehicle_seq', '')), 'fill_time': fill_time_text(row.get('fill_time', '')),
               'filled_by': str(row.get('filled_by', '')), 'fuel_rate': str(row.get('fuel_rate', '')).strip(),
               'kilometer_reading': number_text(row.get('kilometer_reading')),
               'fill_quantity': number_text(row.get('fill_quantity')),
               'station_seq': str(row.get('station_seq', '')), 'filling_comment': str(row.get('filling_comment', '')),
               'indent_no': str(row.get('indent_no', '')), 'mileage': number_text(row.get('mileage', ''))}
        if (find(DB.get('vehicles', []), vehicle_seq=rec['vehicle_seq']) is None or rec['fill_time'] is None
                or find(DB.get('users', []), emp_id=rec['filled_by']) is None
                or find(DB.get('filling_stations', []), station_seq=rec['station_seq']) is None
                or not rec['kilometer_reading'] or float(rec['kilometer_reading']) <= 0
                or not rec['fill_quantity'] or float(rec['fill_quantity']) <= 0
                or number_text(rec['fuel_rate']) == '' or rec['indent_no'] in ('', 'NULL')):
            return err('MISSING_INPUT')
        saved.append(rec)
    for rec in saved:
        rec['filling_seq'] = str(1 + max([int(f['filling_seq']) for f in DB['fuel_fillings']] or [600]))
        DB['fuel_fillings'].append(rec)
    return ok()


@action('GET_FILLINGS_FOR_DAY')
def get_fillings_for_day(req):
    emp_id = req.f.get('emp_id', '').strip()
    if find(DB.get('users', []), emp_id=emp_id) is None:
        return err('MISSING_INPUT')
    day = today()
    rows = sorted((f for f in DB['fuel_fillings'] if f['filled_by'] == emp_id and f['fill_time'].startswith(day)),
                  key=lambda f: f['fill_time'])
    if not rows:
        return err('NO_DATA_FOUND')
    data = []
    for f in rows:
        vehicle = find(DB.get('vehicles', []), vehicle_seq=f['vehicle_seq']) or {}
        site = find(DB.get('sites', []), school_seq=vehicle.get('school_seq', '')) or {}
        station = find(DB.get('filling_stations', []), station_seq=f['station_seq']) or {}
        data.append({'fill_time': f['fill_time'], 'fuel_rate': f['fuel_rate'],
                     'kilometer_reading': f['kilometer_reading'], 'fill_quantity': f['fill_quantity'],
                     'registration_number': vehicle.get('registration_number', ''),
                     'school_name': site.get('school_name', ''), 'mileage': f['mileage'],
                     'station_name': station.get('station_name', ''), 'filling_comment': f['filling_comment'],
                     'indent_no': f['indent_no'], 'driver_name': person_name(vehicle.get('driver_id', '')) or '-'})
    return ok(data)
